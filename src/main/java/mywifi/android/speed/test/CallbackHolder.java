package mywifi.android.speed.test;

import e.a.g.a_2;

/**
 * Holds a single listener and a set of disposables that are disposed on {@link #clear()}.
 */
public class CallbackHolder {

    /**
     * Only one listener at a time; setting a new one replaces the old.
     */
    private SpeedTestCallback listener;
    private final a_2 disposables;

    public CallbackHolder() {
        disposables = new a_2();
    }

    public void setListener(SpeedTestCallback listener) {
        this.listener = listener;
    }

    public void clear() {
        listener = null;
        // Skips disposing when g already reports the set disposed.
        if (!disposables.g()) {
            disposables.e();
        }
    }

    public SpeedTestCallback getListener() {
        return listener;
    }
}
