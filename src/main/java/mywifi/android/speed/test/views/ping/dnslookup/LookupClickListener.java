/*
 * Starts a DNS lookup when the start button is pressed. It shows the progress spinner and clears
 * earlier output and focus. It then runs a LookupTask on a new single-thread executor, so the
 * network call stays off the UI thread.
 */
package mywifi.android.speed.test.views.ping.dnslookup;

import android.view.View;
import android.view.animation.AnimationUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mywifi.android.speed.test.R;

class LookupClickListener implements View.OnClickListener {
    final dnslookup owner;

    LookupClickListener(dnslookup context) {
        this.owner = context;
    }

    @Override
    public void onClick(View v) {
        owner.progressBar.setVisibility(View.VISIBLE);
        owner.progressBar.startAnimation(AnimationUtils.loadAnimation(owner.getApplicationContext(),
                R.anim.fadedzoom));
        owner.outputView.setText("");
        if (owner.getCurrentFocus() != null) {
            owner.getCurrentFocus().clearFocus();
        }
        // Each click gets its own executor, which LookupTask shuts down when it finishes, so quick
        // repeated clicks can run several lookups at once.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new LookupTask(this, executor));
        // Show the interstitial on every third lookup when one is loaded
        if(owner.interstitialAd != null && owner.clickCount % 3 == 0){
            owner.interstitialAd.show(owner);
            owner.interstitialAd = null;
            owner.loadInterstitialAd();
        }
        // The counter grows on every click, whether or not an ad was shown. Starting from 3, the
        // ad check passes when the counter is 3, 6, 9 and so on.
        owner.clickCount++;
    }
}
