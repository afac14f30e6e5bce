/*
 * First screen: a loading animation runs while an interstitial is requested, then the logo and
 * agreement section appear. They appear when that request ends, loaded or failed, or when a 2000
 * ms fallback fires, whichever comes first. The handler field is shared by onCreate, the load
 * callbacks and showContentDelayed, and clearing it when the request ends drops the pending
 * fallback. Continue opens ActivityMainHome, through the interstitial held here for non-premium
 * users, and finishes this screen.
 */
package mywifi.android.speed.test;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import mywifi.android.speed.test.utils.BillingManager;
import mywifi.android.speed.test.utils.InterstitialAdManager;
import mywifi.android.speed.test.utils.RemoteAds;
import timber.log.Timber;

public class BeforeSplashActivity extends BaseNativeAdActivity {

    @Override
    protected int getAdLayoutId() {
        return R.layout.activity_before_splash;
    }

    /**
     * Interstitial from loadAdmobInterstitial. It is null until loaded, after a failed load and
     * once the ad has been shown; showAdThenStart then opens the next screen directly.
     */
    InterstitialAd interstitialAd;
    ImageView logoView;
    LinearLayout agreementSection;

    /**
     * Requests one interstitial using RemoteAds.interstitialId as read at call time; premium users
     * skip the request entirely. An exception while building or starting the request is printed,
     * and the delayed reveal then remains the only way the content appears.
     */
    public void loadAdmobInterstitial(final Activity activity) {
        if (!BillingManager.isPremium()) {
            try {
                AdRequest interstitialAdRequest = new AdRequest.Builder().build();

                Log.i("TEST_ADS", "loadAdmobInterstitialAds: " + RemoteAds.interstitialId);
                InterstitialAd.load(activity, RemoteAds.interstitialId,
                        interstitialAdRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadError) {
                                Timber.i(loadError.getMessage());
                                BeforeSplashActivity.this.interstitialAd = null;

                                // Removes every pending message on the handler, including the
                                // delayed reveal from onCreate, because the content is revealed
                                // right here.
                                handler.removeCallbacksAndMessages(null);
                                agreementSection.setVisibility(View.VISIBLE);
                                logoView.setVisibility(View.VISIBLE);
                                lottieAnimation.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                BeforeSplashActivity.this.interstitialAd = interstitialAd;
                                agreementSection.setVisibility(View.VISIBLE);
                                logoView.setVisibility(View.VISIBLE);
                                lottieAnimation.setVisibility(View.GONE);
                                handler.removeCallbacksAndMessages(null);


                                Timber.i("onAdLoaded");
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the same reveal as onCreate but after 6000 ms; within this class it is called only
     * after permission request 101 is granted.
     */
    public void showContentDelayed() {

        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {

                agreementSection.setVisibility(View.VISIBLE);
                lottieAnimation.setVisibility(View.GONE);
                logoView.setVisibility(View.VISIBLE);

            }
        }, 6000);
    }

    /**
     * Starts the intent when the ad is dismissed or fails to show, or at once when no ad is held.
     * Clearing the ad in onAdShowedFullScreenContent means a later call skips the ad and opens the
     * screen directly.
     */
    public void showAdThenStart(Activity activity, Intent intent) {
        try {
            if (interstitialAd != null) {
                interstitialAd.show(activity);
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Timber.d( "The ad was dismissed.");
                        startActivity(intent);

                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError ad) {
                        Timber.d( "The ad failed to show.");
                        startActivity(intent);
                        lottieAnimation.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        interstitialAd = null;
                        Timber.d( "The ad was shown.");
                    }

                });

            } else {
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loading animation shown from onCreate until the first reveal hides it; onPause and onDestroy
     * cancel it if it is still running.
     */
    private LottieAnimationView lottieAnimation;
    /**
     * Created in onCreate on the main thread; every delayed reveal and its cancellation go through
     * this one handler.
     */
    Handler handler;

    /**
     * Builds a new title-less dialog on each tap, full width with a transparent window background;
     * its back button only dismisses it.
     */
    public final void showPrivacyPolicy() {


        Dialog dialog = new Dialog(BeforeSplashActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.privacy_policy);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageButton backButton = dialog.findViewById(R.id.back_privacy);


        // on below line we are setting click listener to our back button.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // inside on click method we are simply dismissing our dialog.
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Cancels the pending reveal, then closes this activity and the activities below it in the
     * task that share its affinity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        handler.removeCallbacksAndMessages(null);
        finishAffinity();
    }

    /**
     * setContentView must come before every findViewById. The views start hidden except the
     * animation, and a 2000 ms reveal is posted as a fallback.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(getAdLayoutId());
        // adContainer is looked up right after the layout is set, since the lookup needs the
        // inflated views.
        adContainer = findViewById(R.id.linearLayoutAdmobNativeID);
        // The load callbacks use handler and the views that are assigned further down, which works
        // because they are delivered after onCreate has returned.
        loadAdmobInterstitial(BeforeSplashActivity.this);

        lottieAnimation = findViewById(R.id.lottie_anim);
        logoView = findViewById(R.id.img_logo);
        agreementSection = findViewById(R.id.agreement_section);
        lottieAnimation.setVisibility(View.VISIBLE);


        // The shared InterstitialAdManager is initialised and loaded here too, separately from the
        // interstitial this screen loads for its own Continue button.
        InterstitialAdManager.getInstance().init(BeforeSplashActivity.this);

        InterstitialAdManager.getInstance().loadInterstitial(BeforeSplashActivity.this);



        agreementSection.setVisibility(View.INVISIBLE);
        logoView.setVisibility(View.INVISIBLE);

        Button continueButton = findViewById(R.id.continueButton);

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                agreementSection.setVisibility(View.VISIBLE);
                lottieAnimation.setVisibility(View.GONE);
                logoView.setVisibility(View.VISIBLE);

            }
        }, 2000);


        final Animation zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        final Animation zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomout);
        // The end listener restarts zoomInAnimation, so once started below it loops on the
        // Continue button for as long as the view runs it.
        zoomInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.continueButton).clearAnimation();
                findViewById(R.id.continueButton).startAnimation(zoomInAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        zoomOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.continueButton).clearAnimation();
                findViewById(R.id.continueButton).startAnimation(zoomOutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        findViewById(R.id.continueButton).startAnimation(zoomInAnimation);



        // finish() runs right after the ad is asked to show, so the home screen is started either
        // from the ad callback or directly, after this screen has begun closing.
        findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BeforeSplashActivity.this, ActivityMainHome.class);
                // Start the added activity with an ad
                if (!BillingManager.isPremium()) {

                    showAdThenStart(BeforeSplashActivity.this, intent);
                } else {

                    startActivity(intent);
                }

                finish();
            }
        });
        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPrivacyPolicy();

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lottieAnimation.isAnimating()) {
            lottieAnimation.cancelAnimation();
        }
    }

    /**
     * Leaving the foreground cancels a running loading animation; onDestroy repeats the check.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (lottieAnimation.isAnimating()) {
            lottieAnimation.cancelAnimation();
        }
    }

    /**
     * A grant for code 101 reveals the content after 6000 ms through showContentDelayed, and the
     * superclass is called for every request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 101) {
            // Only code 101 is handled; a refusal or an empty result array closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showContentDelayed();
            } else {
                finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
