/*
 * Activity screen for DNS lookups. It finds the domain field, start button, output text and
 * spinner, wires the button to LookupClickListener, and for non-premium users adds a banner and
 * keeps an interstitial loaded. The listener and its tasks reach directly into the package-private
 * fields here, so those views are found in onCreate before any click can happen. clickCount and
 * interstitialAd are shared with the listener, which shows the ad, clears the field and calls
 * loadInterstitialAd for the next one.
 */
package mywifi.android.speed.test.views.ping.dnslookup;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import mywifi.android.speed.test.R;
import mywifi.android.speed.test.utils.BillingManager;
import mywifi.android.speed.test.utils.RemoteAds;

public class dnslookup extends AppCompatActivity {
    EditText domainInput;
    ImageView startButton;
    TextView outputView;
    ProgressBar progressBar;
    /**
     * Starts at 3, so the first lookup already meets the every-third rule in LookupClickListener.
     */
    int clickCount = 3;
    /**
     * Stays null until a load succeeds, and is null again after a failed load or after the ad is
     * shown.
     */
    InterstitialAd interstitialAd = null;

    /**
     * Works out the banner width in density-independent pixels. For example, 1080 px wide at
     * density 2.75 gives 392 after truncation, which is passed to the anchored adaptive size for
     * the current orientation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }
    /**
     * The load is asynchronous, and the callback fills or clears the shared field later. A click
     * that happens before the callback finds null and shows no ad.
     */
    public void loadInterstitialAd() {
        InterstitialAd.load(
                this,
                RemoteAds.interstitialId,
                new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activityback_enter, R.anim.activityback_exit);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        setContentView(R.layout.activity_dnslookup);
        // Premium users get no banner view at all, and no interstitial is loaded for them below.
        if(!BillingManager.isPremium()) {
            FrameLayout container = findViewById(R.id.adView3);
            BaseAdView adView = new AdView(this);
            adView.setAdUnitId(RemoteAds.bannerId);
            adView.setAdSize(getAdSize());
            container.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }
        startButton = findViewById(R.id.startlookup);
        outputView = findViewById(R.id.lookupoutput);
        domainInput = findViewById(R.id.lookupdomain);
        progressBar = findViewById(R.id.dnslookupprogress);
        progressBar.setVisibility(View.INVISIBLE);
        domainInput.requestFocus();
        // The output is read-only but selectable, so results can be copied without raising the
        // keyboard.
        outputView.setShowSoftInputOnFocus(false);
        outputView.setFocusable(false);
        outputView.setTextIsSelectable(true);
        startButton.setOnClickListener(new LookupClickListener(this));
        if (!BillingManager.isPremium()) loadInterstitialAd();
    }
}
