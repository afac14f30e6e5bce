package mywifi.android.speed.test.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import timber.log.Timber;

/**
 * Holds at most one loaded ad in a static field shared by every activity. The field is cleared
 * once the ad shows or fails to show, so each ad is shown at most once.
 */
public class InterstitialAdManager {

    private static InterstitialAd interstitialAd = null;

    private static InterstitialAdManager instance = new InterstitialAdManager();

    public static InterstitialAdManager getInstance(){
        if(instance==null){
            instance = new InterstitialAdManager();
        }
        return instance;
    }

    public void init(final Context context){
    }

    public void loadInterstitial(final Activity activity) {
        // Premium users never load ads. The show methods then always take the no-ad branch and
        // navigate at once.
        if(!BillingManager.isPremium()) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                Log.i("TEST_ADS",
                        "loadAdmobInterstitialAds: " + RemoteAds.interstitialId);
                InterstitialAd.load(activity, RemoteAds.interstitialId, adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // Handle the error
                                Timber.i(loadAdError.getMessage());

                                interstitialAd = null;
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd){
                                // Assigned through the class name because the parameter shadows
                                // the static field.
                                InterstitialAdManager.interstitialAd = interstitialAd;
                                Timber.i( "onAdLoaded");
                            }

                        });
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    public void showInterstitialThenStart(final Activity activity, final Intent intent) {
        try {

            // With an ad ready, the target activity starts only from the callbacks. Navigation
            // therefore waits until the ad is dismissed or fails to show.
            if (interstitialAd != null) {
                interstitialAd.show(activity);
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // A new interstitial will be needed, so call loadAd().
                        Timber.d("The ad was dismissed.");
                        // The next ad starts loading before navigation so one can be ready for the
                        // next transition.
                        loadInterstitial(activity);
                        //interstitial ad was shown, now start target activity
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Timber.d("The ad failed to show.");
                        interstitialAd = null;
                        //interstitial ad was not shown, start target activity immediately
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        interstitialAd = null;
                        Timber.d("The ad was shown.");
                    }
                });
            } else {
                // No ad is ready: navigate immediately, then try to load one for next time.
                activity.startActivity(intent);
                loadInterstitial(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showInterstitialThenStartAndFinish(final Activity activity, final Intent intent) {
        try {
            if (interstitialAd != null) {
                interstitialAd.show(activity);
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // A new interstitial will be needed, so call loadAd().
                        Timber.d("The ad was dismissed.");
                        loadInterstitial(activity);
                        //interstitial ad was shown, now start target activity and finish
                        activity.startActivity(intent);
                        // finish() comes after startActivity so the current screen leaves the back
                        // stack once the target is launched.
                        activity.finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Timber.d("The ad failed to show.");
                        interstitialAd = null;
                        //interstitial ad was not shown, start target activity immediately
                        activity.startActivity(intent);
                        activity.finish();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        interstitialAd = null;
                        Timber.d("The ad was shown.");
                    }
                });
            } else {
                // Same ordering as the ad path: start the target, finish this screen, then preload
                // an ad.
                activity.startActivity(intent);
                activity.finish();
                loadInterstitial(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
