package mywifi.android.speed.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import java.util.concurrent.atomic.AtomicLong;

import androidx.collection.LongSparseArray;

import timber.log.Timber;

import mywifi.android.speed.test.injection.component.ComponentFactory;
import mywifi.android.speed.test.injection.component.FragmentComponent;
import mywifi.android.speed.test.injection.component.PersistentComponent;
import mywifi.android.speed.test.injection.module.FragmentModule;

/**
 * Abstract fragment type which sets up component injection.
 */
public abstract class ComponentFragment extends Fragment {
    /**
     * Stable across recreation: restored from saved state so the same cached component is found
     * again.
     */
    private long fragmentId;

    /**
     * Shared counter giving each newly created fragment a distinct id, starting at 0.
     */
    private static final AtomicLong nextFragmentId = new AtomicLong(0);
    /**
     * Process-wide cache of persistent components keyed by fragment id, surviving configuration
     * changes.
     */
    private static final LongSparseArray<PersistentComponent> retainedComponents = new LongSparseArray<>();

    /**
     * Restores or assigns this fragment's id, looks up or creates the persistent component
     * cached under that id, injects the fragment component built from it and calls {@link #initViews()}.
     *
     * @param savedInstanceState Saved instance state.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored fragment keeps its old id; a fresh one takes the next counter value.
        fragmentId = savedInstanceState != null ?
                     savedInstanceState.getLong("KEY_FRAGMENT_ID") :
                     nextFragmentId.getAndIncrement();

        // Create the persistent component
        PersistentComponent persistentComponent;

        // If the component is already in cache, retrieve it.
        if (retainedComponents.get(fragmentId) == null) {
            Timber.i("Creating new ConfigPersistentComponent id=%d", fragmentId);
            FragmentActivity fragmentActivity = getActivity();
            if(fragmentActivity!=null){

                ComponentFactory.Builder builder = ComponentFactory.builder();
                builder.applicationComponent(SpeedTestApplication.from(fragmentActivity).getAppComponent());
                persistentComponent = builder.build();
                retainedComponents.put(fragmentId, persistentComponent);
            } else {
                // With no host activity no component is built, and the call below then
                // dereferences null.
                persistentComponent = null;
            }

        } else {
            Timber.i("Reusing ConfigPersistentComponent id=%d", fragmentId);
            persistentComponent = retainedComponents.get(fragmentId);
        }

        // Create the FragmentComponent
        FragmentComponent fragmentComponent = persistentComponent.fragmentComponent(new FragmentModule(this));
        // Injection happens before initViews so subclasses can use injected members there.
        injectDependencies(fragmentComponent);

        initViews();
    }

    /**
     * Setup UI properties before the hierarchy is created
     */
    public abstract void initViews();

    /**
     * Inflate the layout
     *
     * @param inflater           {@link LayoutInflater}
     * @param container          {@link ViewGroup}
     * @param savedInstanceState Bundle
     * @return {@link View}
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutRes(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Get the layout resource id for use in onCreateView
     *
     * @return layout resource id
     */
    public abstract int getLayoutRes();

    /**
     * Inject the supplied {@link FragmentComponent}.
     *
     * @param fragmentComponent
     */
    public abstract void injectDependencies(FragmentComponent fragmentComponent);

    /**
     * Unless the parent activity exists, {@link #isAdded()} holds and the activity is changing
     * configurations ({@link Activity#isChangingConfigurations()}), the cached
     * {@link PersistentComponent} for this fragment is dropped. Then {@link #releaseViews()} is called.
     */
    @Override
    public void onDestroy() {
        Activity activity = getActivity();
        // The cached component is kept across rotations; this removes it when the fragment is
        // destroyed for good.
        if (activity == null || !isAdded() || !activity.isChangingConfigurations()) {
            Timber.i("Clearing ConfigPersistentComponent id=%d", fragmentId);
            retainedComponents.remove(fragmentId);
        }

        // Subclass teardown runs before the superclass call.
        releaseViews();
        super.onDestroy();
    }

    /**
     * Called from {@link #onDestroy()} before the fragment is torn down.
     */
    public abstract void releaseViews();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the restored fragment maps back to its cached component.
        outState.putLong("KEY_FRAGMENT_ID", fragmentId);
    }
}
