/*
 * Builds the persistent injection component by hand on top of an AppComponent, which its builder
 * requires. Each fragmentComponent call makes a new inner component. Its inject passes the
 * fragment, together with whatever a new SpeedTestFactory's get returns, to
 * SpeedTestInjector.injectPresenter.
 */
package mywifi.android.speed.test.injection.component;

import mywifi.android.speed.test.di.component.AppComponent;
import mywifi.android.speed.test.fragment.speed.SpeedFragment;
import mywifi.android.speed.test.fragment.speed.SpeedTestFactory;
import mywifi.android.speed.test.fragment.speed.SpeedTestInjector;
import mywifi.android.speed.test.injection.module.FragmentModule;

/**
 * Hand-written {@link PersistentComponent} on top of the {@link AppComponent}.
 */
public final class ComponentFactory implements PersistentComponent {
    private final AppComponent applicationComponent;

    private ComponentFactory(AppComponent applicationComponent) {
        this.applicationComponent = applicationComponent;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public FragmentComponent fragmentComponent(FragmentModule fragmentModule) {
        // A fresh component per call, so fragment instances share nothing through it.
        return new FragmentComponentImpl(fragmentModule);
    }

    private final class FragmentComponentImpl implements FragmentComponent {
        private final FragmentModule fragmentModule;

        private FragmentComponentImpl(FragmentModule fragmentModule) {
            this.fragmentModule = fragmentModule;
        }

        @Override
        public void inject(SpeedFragment speedFragment) {
            SpeedTestInjector.injectPresenter(speedFragment, new SpeedTestFactory().get());
        }
    }

    public static final class Builder {
        private AppComponent applicationComponent;

        public Builder applicationComponent(AppComponent applicationComponent) {
            this.applicationComponent = applicationComponent;
            return this;
        }

        public PersistentComponent build() {
            // Building without an AppComponent fails here rather than later, so
            // applicationComponent(...) must be called before build.
            if (applicationComponent == null) throw new IllegalStateException("AppComponent must be set");
            return new ComponentFactory(applicationComponent);
        }
    }
}
