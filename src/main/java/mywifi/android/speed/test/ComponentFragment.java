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

import m.a.a_2;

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
    private static final b.e.d_2<PersistentComponent> retainedComponents = new b.e.d_2<>();

    /**
     * Restores or assigns this fragment's id, looks up or creates the persistent component
     * cached under that id, injects the fragment component built from it and calls {@link #d2()}.
     *
     * @param savedInstanceState Saved instance state.
     */
    @Override
    public void I0(final Bundle savedInstanceState) {
        super.I0(savedInstanceState);

        // A restored fragment keeps its old id; a fresh one takes the next counter value.
        fragmentId = savedInstanceState != null ?
                     savedInstanceState.getLong("KEY_FRAGMENT_ID") :
                     nextFragmentId.getAndIncrement();

        // Create the persistent component
        PersistentComponent persistentComponent;

        // If the component is already in cache, retrieve it.
        if (retainedComponents.h(fragmentId) == null) {
            a_2.b("Creating new ConfigPersistentComponent id=%d", fragmentId);
            FragmentActivity fragmentActivity = B();
            if(fragmentActivity!=null){

                ComponentFactory.Builder builder = ComponentFactory.builder();
                builder.applicationComponent(SpeedTestApplication.from(fragmentActivity).getAppComponent());
                persistentComponent = builder.build();
                retainedComponents.o(fragmentId, persistentComponent);
            } else {
                // With no host activity no component is built, and the call below then
                // dereferences null.
                persistentComponent = null;
            }

        } else {
            a_2.b("Reusing ConfigPersistentComponent id=%d", fragmentId);
            persistentComponent = retainedComponents.h(fragmentId);
        }

        // Create the FragmentComponent
        FragmentComponent fragmentComponent = persistentComponent.fragmentComponent(new FragmentModule(this));
        // Injection happens before d2 so subclasses can use injected members there.
        g2(fragmentComponent);

        d2();
    }

    /**
     * Setup UI properties before the hierarchy is created
     */
    public abstract void d2();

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
        View view = inflater.inflate(f2(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Get the layout resource id for use in onCreateView
     *
     * @return layout resource id
     */
    public abstract int f2();

    /**
     * Inject the supplied {@link FragmentComponent}.
     *
     * @param fragmentComponent
     */
    public abstract void g2(FragmentComponent fragmentComponent);

    /**
     * When the parent activity exists, {@link #r0()} holds and the activity is changing
     * configurations ({@link Activity#isChangingConfigurations()}), the cached
     * {@link PersistentComponent} for this fragment is dropped. Then {@link #e2()} is called.
     */
    @Override
    public void N0() {
        Activity activity = B();
        // The cached component is kept across rotations otherwise; this removes it when the
        // activity is changing configurations and r0 holds.
        if (activity != null && r0() && activity.isChangingConfigurations()) {
            a_2.b("Clearing ConfigPersistentComponent id=%d", fragmentId);
            retainedComponents.p(fragmentId);
        }

        // Subclass teardown runs before the superclass call.
        e2();
        super.N0();
    }

    /**
     * Called from {@link #N0()} before the fragment is torn down.
     */
    public abstract void e2();

    @Override
    public void e1(Bundle outState) {
        super.e1(outState);
        // Saved so the restored fragment maps back to its cached component.
        outState.putLong("KEY_FRAGMENT_ID", fragmentId);
    }
}
