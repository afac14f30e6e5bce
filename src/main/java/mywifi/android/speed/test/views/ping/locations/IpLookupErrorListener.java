/*
 * Turns a failed lookup request into a message in the owner's output view and hides the progress
 * bar.
 */
package mywifi.android.speed.test.views.ping.locations;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class IpLookupErrorListener implements Response.ErrorListener {

    final IpLookupClickListener clickListener;

    IpLookupErrorListener(IpLookupClickListener clickListener)
    {
        this.clickListener = clickListener;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        clickListener.owner.progressBar.setVisibility(View.INVISIBLE);
        // Without braces, the final else belongs to this outer check, so a null error or message
        // shows plain Error; otherwise the message and status pick the text, for example status
        // 429 gives the try-again notice.
        if(error != null && error.getMessage() != null)
        if(error.getMessage().contains("Unable to resolve host"))
        {
            clickListener.owner.outputView.setText("No Internet Connection");
        }
        else if(error.networkResponse == null)
        {
            clickListener.owner.outputView.setText(error.getMessage());
        }
        else if(error.networkResponse.statusCode == 429)
        {
            clickListener.owner.outputView.setText("Requests flood, please try again after 30s.");
        }
        else
        {
            clickListener.owner.outputView.setText(String.valueOf(error.getMessage() + " / Error code: " + error.networkResponse.statusCode));
        }
        else
        {
            clickListener.owner.outputView.setText("Error");
        }
    }
}
