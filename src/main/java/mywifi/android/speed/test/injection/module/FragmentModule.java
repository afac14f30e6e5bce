/*
 * Carries the fragment that one FragmentComponent is created for, fixed when the module is built.
 */
package mywifi.android.speed.test.injection.module;

import androidx.fragment.app.Fragment;

/**
 * Provides the fragment being injected.
 */
public class FragmentModule {
    private final Fragment fragment;

    public FragmentModule(Fragment fragment) {
        this.fragment = fragment;
    }
}
