/*
 * Application class that, at process start, initializes Firebase, ads, billing, database migration
 * and the data manager, keeps a static application context, and may preload an app-open ad. It
 * builds the dependency component lazily on the first request. The scan-event listener callbacks
 * are implemented with empty bodies.
 */
package mywifi.android.speed.test;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;

import java.util.concurrent.atomic.AtomicInteger;

import mywifi.android.speed.test.ApiData.manager.DataManager;
import mywifi.android.speed.test.utils.BillingManager;
import mywifi.android.speed.test.di.component.AppComponent;
import mywifi.android.speed.test.di.component.AppComponentFactory;
import mywifi.android.speed.test.di.module.AppModule;
import mywifi.android.speed.test.listener.AppEventListener;
import mywifi.android.speed.test.network.HostInfo;
import mywifi.android.speed.test.util.AppOpenManager;
import mywifi.android.speed.test.util.DatabaseMigrator;
import mywifi.android.speed.test.util.PrefsManager;

public class SpeedTestApplication extends MultiDexApplication implements AppEventListener {
    /**
     * Assigned in onCreate, so it is null before the application has been created.
     */
    public static Context appContext;
    private AppComponent appComponent;
    private AppOpenManager appOpenManager;

    public static SpeedTestApplication from(Context context) {
        // Throws ClassCastException unless the manifest declares this class as the application.
        return (SpeedTestApplication) context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public AppComponent getAppComponent() {
        // Built on the first call and reused afterward.
        if (this.appComponent == null) {
            AppComponentFactory.AppComponentBuilder builder = AppComponentFactory.builder();
            builder.appModule(new AppModule(this));
            this.appComponent = builder.build();
        }
        return this.appComponent;
    }


    @Override
    public void onScanFinished(boolean finished) {
    }

    @Override
    public void onWanAddress(String wanAddress) {
    }

    @Override
    public <T extends Throwable> void onError(T t) {
    }

    @Override
    public void onHostFound(HostInfo hostInfo, AtomicInteger numberOfHosts) {
    }

    @Override
    public void onProgress(int progress) {
    }

    
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        appContext = this;
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        new BillingManager(this);
        MobileAds.initialize(this);
        // Migration is called before DataManager.init in this startup sequence.
        DatabaseMigrator.migrateDatabase(this);
        DataManager.getInstance().init(this);
        MultiDex.install(this);
        PrefsManager.getInstance(this);
        appOpenManager = new AppOpenManager(this);
        // getBoolean defaults to true, so no app-open ad is loaded while the key is unset; only a
        // stored false triggers loadAd.
        if (!PrefsManager.getInstance(this).getBoolean("EXTRA_REMOVE_ADS", true)) {
            appOpenManager.loadAd();
        }
    }
}
