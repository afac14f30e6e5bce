/*
 * Handles one response in the chain of field requests: stores the text at its index in the shared
 * results array, then either queues the next request or, for the last index, formats every field
 * into labelled lines for the output view.
 */
package mywifi.android.speed.test.views.ping.locations;

import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

class IpLookupSuccessListener implements Response.Listener<String> {

    final IpLookupClickListener clickListener;
    final String[] results;
    final int index;
    final String[] keys;
    final RequestQueue queue;
    final StringRequest[] requests;

    IpLookupSuccessListener(IpLookupClickListener clickListener, String[] results, int index, String[] keys, RequestQueue queue, StringRequest[] requests)
    {
        this.clickListener = clickListener;
        this.results = results;
        this.index = index;
        this.keys = keys;
        this.queue = queue;
        this.requests = requests;
    }
    @Override
    public void onResponse(String response) {
        results[index] = response;

        // Requests run one after another; the last one prints all fields.
        if (index == keys.length - 1) {
            String outputText = "";
            for(int e = 0; e < keys.length; e++)
            {
                // Labels are rewritten in place in the keys array built for this tap, and the
                // input field is read as it is when the last response arrives.
                if(clickListener.owner.ipInput.getText().toString().isEmpty() && (keys[e].equals("ip")))
                {
                    keys[e] = "Your ip";
                }
                else if(keys[e].equals("ip"))
                {
                    keys[e] = "public ip";
                }
                else if(keys[e].equals("country_code"))
                {
                    keys[e] = "country";
                }
                keys[e]=keys[e].toUpperCase();
                // The nine-space string is cut after the label's length so the colons line up;
                // CITY (4 letters) gets five spaces, while LANGUAGES and PUBLIC IP (9) get none.
                outputText = outputText + keys[e] + "         ".substring(((keys[e]).length())) + ": " + results[e] + "\n";
            }

            clickListener.owner.outputView.setText(outputText);
            clickListener.owner.progressBar.setVisibility(View.INVISIBLE);
        }
        else {
            queue.add(requests[index + 1]);
        }

    }
}
