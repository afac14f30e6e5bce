/*
 * Requests an app-open ad through the ads SDK and keeps the last one it received; a failed load
 * drops any earlier ad and logs the SDK's message.
 */
package mywifi.android.speed.test.util;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import timber.log.Timber;

/**
 * Loads the app-open ad for the application; the application decides whether ads are wanted.
 */
public class AppOpenManager {
    private static final String AD_UNIT_ID = "YOUR_APP_OPEN_AD_UNIT_ID";
    private final Application application;
    /**
     * Null until a load succeeds, and null again after any failed load.
     */
    private AppOpenAd appOpenAd;

    public AppOpenManager(Application application) {
        this.application = application;
    }

    public void loadAd() {
        // Returns at once; the result arrives later in one of the callbacks below.
        AppOpenAd.load(application, AD_UNIT_ID, new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        appOpenAd = null;
                        Timber.i(loadAdError.getMessage());
                    }
                });
    }
}
