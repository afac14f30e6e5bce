package mywifi.android.speed.test.injection.component;

import mywifi.android.speed.test.fragment.speed.SpeedFragment;

/**
 * Injects the members of one fragment.
 */
public interface FragmentComponent {
    /**
     * Sets the fragment's presenter through SpeedTestInjector in ComponentFactory's
     * implementation.
     */
    void inject(SpeedFragment speedFragment);
}
