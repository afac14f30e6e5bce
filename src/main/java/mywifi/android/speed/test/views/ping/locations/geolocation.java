/*
 * Hosts the IP lookup screen: finds the input, output, progress and button views, wires the button
 * to IpLookupClickListener, and for non-premium users shows an adaptive banner and preloads an
 * interstitial. The listener classes read and write this activity's package-private fields
 * directly, including the views, the tap counter and the loaded interstitial. Back and up
 * navigation both play the back animation.
 */
package mywifi.android.speed.test.views.ping.locations;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class geolocation extends AppCompatActivity {

    TextView outputView;
    ProgressBar progressBar;
    EditText ipInput;
    ImageView lookupButton;

    /**
     * Starting at 3 makes the first lookup a multiple of three, so an interstitial loaded by then
     * is shown on that first tap.
     */
    int clickCount = 3;
    /**
     * Stays null until a load succeeds, and for premium users no load starts, so the click
     * listener's null check keeps ads from showing for them.
     */
    InterstitialAd interstitialAd = null;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void loadInterstitial() {
        // Loading is asynchronous and the field is set only from these callbacks, so after each
        // show the click listener sees null until a new ad arrives.
        InterstitialAd.load(this, RemoteAds.interstitialId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                geolocation.this.interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                geolocation.this.interstitialAd = ad;
            }
        });
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels over density is the dp width the adaptive banner size needs; for example 720 px
        // at density 2.0 gives 360.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive AdSize object.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(R.anim.activityback_enter, R.anim.activityback_exit);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        setContentView(R.layout.activity_geolocation);

        if (!BillingManager.isPremium())
        {
            if(!BillingManager.isPremium())
            {
                FrameLayout container = findViewById(R.id.adView3);

                BaseAdView adView = new AdView(this);
                adView.setAdUnitId(RemoteAds.bannerId);
                AdSize adSize = getAdSize();
                adView.setAdSize(adSize);
                container.addView(adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }

        }

        lookupButton = findViewById(R.id.geofind);
        outputView = findViewById(R.id.geooutput);
        ipInput = findViewById(R.id.geoip);
        progressBar = findViewById(R.id.geoprogress);
        // Hidden until a lookup starts; both listeners hide it again when results or an error
        // arrive.
        progressBar.setVisibility(View.INVISIBLE);

        ipInput.requestFocus();
        // The output cannot take focus or open the keyboard, yet stays selectable so results can
        // be copied.
        outputView.setShowSoftInputOnFocus(false);
        outputView.setFocusable(false);
        outputView.setTextIsSelectable(true);

        lookupButton.setOnClickListener(new IpLookupClickListener(this));

        if (!BillingManager.isPremium()) loadInterstitial();
    }


}
