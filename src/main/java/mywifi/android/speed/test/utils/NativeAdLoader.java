/*
 * Builds one AdLoader per call from the unit id in RemoteAds. It binds the loaded ad's headline
 * into the given view and then reveals the view. Load failures are only logged.
 */
package mywifi.android.speed.test.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import mywifi.android.speed.test.R;
import timber.log.Timber;

/**
 * Loads one native ad into a NativeAdView that a screen's layout holds; nothing is requested for
 * premium users.
 */
public class NativeAdLoader {

    public void loadNativeAd(Context context, final NativeAdView adView) {
        // Premium is checked on every call; for premium users the view keeps whatever visibility
        // its layout gives it.
        if (!BillingManager.isPremium()) {
            AdLoader adLoader = new AdLoader.Builder(context, RemoteAds.nativeId)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            // Layouts without an ad_headline view still get the ad, only without a
                            // bound headline.
                            View headline = adView.findViewById(R.id.ad_headline);
                            if (headline != null) {
                                ((TextView) headline).setText(nativeAd.getHeadline());
                                adView.setHeadlineView(headline);
                            }
                            // Attached after the headline is registered, so the view already knows
                            // that asset when the ad is set.
                            adView.setNativeAd(nativeAd);
                            // Only a loaded ad makes the view visible; on failure its visibility
                            // is left unchanged.
                            adView.setVisibility(View.VISIBLE);
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Timber.i(loadAdError.getMessage());
                        }
                    })
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }
}
