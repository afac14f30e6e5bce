package mywifi.android.speed.test.injection.component;

import mywifi.android.speed.test.injection.module.FragmentModule;

/**
 * Component that outlives configuration changes; it makes one {@link FragmentComponent} per
 * fragment instance.
 */
public interface PersistentComponent {
    /**
     * ComponentFactory returns a new component on every call, for the given module.
     */
    FragmentComponent fragmentComponent(FragmentModule fragmentModule);
}
