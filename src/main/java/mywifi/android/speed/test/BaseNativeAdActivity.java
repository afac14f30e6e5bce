/*
 * Loads one native ad when the activity is created and shows it in adContainer unless the user is
 * premium. loadAd builds an AdLoader for RemoteAds.nativeId; its loaded callback checks that the
 * activity is still usable, destroys any earlier ad, picks a template from the subclass's
 * getAdLayoutId, inflates it and hands it to populateAdView, which wires the asset views and fills
 * or hides each optional field. currentNativeAd is the one ad kept, and onDestroy releases it.
 * Subclasses must assign adContainer before the ad arrives or the ad is kept but not shown.
 */
package mywifi.android.speed.test;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import mywifi.android.speed.test.utils.BillingManager;
import mywifi.android.speed.test.utils.RemoteAds;

/**
 * Activity to inflate ads
 */
public abstract class BaseNativeAdActivity extends AppCompatActivity {
    /**
     * The single ad held by this activity; replaced on each load and destroyed in onDestroy.
     */
    private NativeAd currentNativeAd;

    /**
     * Stays null unless a subclass assigns it; while null, loaded ads are not displayed.
     */
    public FrameLayout adContainer;

    /**
     * Get ad layout id, override this to set by screen.
     */
    protected abstract int getAdLayoutId();

    /**
     * Populates a {@link NativeAdView} object with data from a given
     * {@link NativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view.
        adView.setMediaView(adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        // Every ad template chosen in loadAd must contain these ids, because the getters below are
        // dereferenced without null checks.
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // The headline and media content are set unconditionally.

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Set the media view.
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // These assets may be missing, so check before trying to display them.
        if (nativeAd.getBody() == null) {
            // INVISIBLE keeps the body's space in the layout; the icon below uses GONE so its
            // space collapses.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        // The rating is a Double that may be null; when present it is converted to float for the
        // RatingBar.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    private void loadAd() {
        // The ad unit id is read from RemoteAds.nativeId each time loadAd runs.
        AdLoader.Builder builder = new AdLoader.Builder(this, RemoteAds.nativeId);

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                boolean isValidLifecycle = true;
                // isDestroyed exists only from API 17; on older versions only isFinishing and
                // isChangingConfigurations guard the callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    isValidLifecycle = !isDestroyed();
                }
                // An ad arriving after the activity is finishing, destroyed or being recreated is
                // not shown.
                if (isValidLifecycle && !isFinishing() && !isChangingConfigurations()) {
                    // Destroying the previous ad before replacing the reference keeps at most one
                    // ad held.
                    if (currentNativeAd != null) {
                        currentNativeAd.destroy();
                    }

                    currentNativeAd = nativeAd;
                    // Premium users and screens without a container keep the ad in currentNativeAd
                    // but show nothing.
                    if (adContainer != null && !BillingManager.isPremium()) {
                        adContainer.setVisibility(View.VISIBLE);
                        // Large template for the detail-history and complete-test screens, small
                        // one otherwise; splash and exit then override it. For example,
                        // R.layout.activity_exit first gets admob_native_small and is then
                        // switched to admob_native_exit.
                        int layout = (getAdLayoutId() == R.layout.activity_detail_history_test || getAdLayoutId() == R.layout.activity_complete_test) ? R.layout.admob_native_ad : R.layout.admob_native_small;
                        if(getAdLayoutId() == R.layout.activity_before_splash){
                            layout = R.layout.admob_native_splash;
                        }
                        if(getAdLayoutId() == R.layout.activity_exit){
                            layout = R.layout.admob_native_exit;
                        }

                        // Inflated with no parent, so the root's XML layout params are dropped and
                        // FrameLayout's defaults apply on addView.
                        NativeAdView adView = (NativeAdView) getLayoutInflater()
                                .inflate(layout, null);

                        populateAdView(nativeAd, adView);
                        // Removing old views first means a new ad replaces the previous one
                        // instead of stacking under it.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                    }
                } else {
                    // An ad that will not be shown is destroyed at once since nothing else
                    // references it.
                    nativeAd.destroy();
                }

            }
        });

        // Set the native ad options.
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                                            .build();
        // Places the AdChoices icon in the ad's top-right corner.
        builder.withNativeAdOptions(adOptions);

        // A failed load changes nothing on screen; adContainer keeps whatever it showed.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                String error =
                        String.format("domain: %s, code: %d, message: %s",
                                loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
            }
        }).build();

        // One request per loadAd call; this class issues it only from onCreate.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loaded callback fires later, after the subclass's onCreate has had the chance to set
        // adContainer.
        loadAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the held ad before the activity is torn down.
        if (currentNativeAd != null) {
            currentNativeAd.destroy();
        }

        super.onDestroy();
    }

}
