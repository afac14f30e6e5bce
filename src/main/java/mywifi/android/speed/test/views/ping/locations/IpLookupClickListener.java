/*
 * Starts an IP lookup on a button tap: clears the output, shows a progress animation and builds
 * one GET request per field, chained through IpLookupSuccessListener over a shared results array.
 * It may then show the owner's loaded interstitial, counting taps on the owner.
 */
package mywifi.android.speed.test.views.ping.locations;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import mywifi.android.speed.test.R;

class IpLookupClickListener implements View.OnClickListener {

    /**
     * One queue for every lookup of this screen, made on the first click.
     */
    RequestQueue queue;
    final geolocation owner;

    IpLookupClickListener(geolocation geoloc) { this.owner = geoloc; }

    @Override
    public void onClick(View view)
    {
        owner.progressBar.setVisibility(View.VISIBLE);
        owner.progressBar.startAnimation(AnimationUtils.loadAnimation(owner.getApplicationContext(), R.anim.fadedzoom));
        owner.outputView.setText("");
        if (owner.getCurrentFocus() != null) {
            owner.getCurrentFocus().clearFocus();
        }

        if (queue == null) queue = Volley.newRequestQueue(owner.getApplicationContext());
        // With an empty input the address part is missing, and the success listener then labels
        // the ip row as the user's own.
        String url = "https://ipapi.co/" + owner.ipInput.getText().toString();

        String[] keys = {"ip", "org", "country_code", "region", "city", "currency", "languages"};

        StringRequest[] requests = new StringRequest[keys.length];
        final String[] results = new String[keys.length];

        for(int i = 0; i < keys.length; i++)
        {
            requests[i] = new StringRequest(Request.Method.GET, url + "/" + keys[i] + "/",
                    new IpLookupSuccessListener(this, results, i, keys, queue, requests), new IpLookupErrorListener(this));
        }

        // Add the request to the RequestQueue.
        queue.add(requests[0]);

        // clickCount starts at 3 in the owner, so the first tap shows a loaded ad, the next two
        // skip, and the fourth (count 6) may show one again.
        if(owner.interstitialAd != null && owner.clickCount % 3 == 0)
        {
            owner.interstitialAd.show(owner);
            owner.interstitialAd  = null;
            owner.loadInterstitial();
        }
        owner.clickCount++;
    }

}
