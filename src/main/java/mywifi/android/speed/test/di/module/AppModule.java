package mywifi.android.speed.test.di.module;

import mywifi.android.speed.test.SpeedTestApplication;

/**
 * Provides the application to the app-wide component.
 */
public class AppModule {
    private final SpeedTestApplication application;

    /**
     * The application this module provides to the app-wide component.
     */
    public AppModule(SpeedTestApplication application) {
        this.application = application;
    }
}
