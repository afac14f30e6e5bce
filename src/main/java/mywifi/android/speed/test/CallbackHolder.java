package mywifi.android.speed.test;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Holds a single listener and a set of disposables that are disposed on {@link #clear()}.
 */
public class CallbackHolder {

    /**
     * Only one listener at a time; setting a new one replaces the old.
     */
    private SpeedTestCallback listener;
    private final CompositeDisposable disposables;

    public CallbackHolder() {
        disposables = new CompositeDisposable();
    }

    public void setListener(SpeedTestCallback listener) {
        this.listener = listener;
    }

    public void clear() {
        listener = null;
        // Skips disposing when isDisposed already reports the set disposed.
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    public SpeedTestCallback getListener() {
        return listener;
    }
}
