/*
 * Builds the app-wide component by hand: the builder collects an AppModule, and build wraps it in
 * a new component. build throws IllegalStateException when no module was set, so appModule(...)
 * must come before build().
 */
package mywifi.android.speed.test.di.component;

import mywifi.android.speed.test.di.module.AppModule;

/**
 * Hand-written {@link AppComponent}, built from an {@link AppModule}.
 */
public final class AppComponentFactory implements AppComponent {
    private final AppModule appModule;

    private AppComponentFactory(AppModule appModule) {
        this.appModule = appModule;
    }

    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    public static final class AppComponentBuilder {
        private AppModule appModule;

        public AppComponentBuilder appModule(AppModule appModule) {
            this.appModule = appModule;
            return this;
        }

        public AppComponent build() {
            if (appModule == null) throw new IllegalStateException("AppModule must be set");
            return new AppComponentFactory(appModule);
        }
    }
}
