/*
 * Chooses the ad unit ids that other classes read, using a remote JSON config with a cached copy
 * as fallback. The constructor first applies the cached response so the ids are set at once, then
 * fetches a fresh one with Volley. The reply passes through LiveData to an observer that caches
 * it, may show an update dialog and sets the three static ids. A status of 2 or true selects the
 * remote ids; any other status, a failed request or bad JSON selects the local ones.
 */
package mywifi.android.speed.test.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteAds {

    /**
     * Empty until handleResponse or useLocalIds runs, so ads loaded before then get an empty id.
     */
    public static String interstitialId = "";
    public static String nativeId = "";
    public static String bannerId = "";

    private final SharedPreferences prefs;
    /**
     * Carries the network reply, or null on error, from the Volley callbacks to the observer tied
     * to the activity's lifecycle.
     */
    MutableLiveData<String> responseLiveData = new MutableLiveData<>();
    private AlertDialog updateAlert;

    public RemoteAds(final Activity activity) {
        Log.i("RemoteAds", "RemoteAds: initiating...");
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // With nothing cached the response is null and handleResponse falls back to the local ids.
        handleResponse(activity, getCachedAds());
        requestAdsStatus(activity);

        // The cast requires the activity to be a LifecycleOwner. postValue delivers on the main
        // thread later, so registering after the request is sent still catches the reply.
        responseLiveData.observe((LifecycleOwner) activity, new Observer<String>() {
            @Override
            public void onChanged(String response) {
                handleResponse(activity, response);
            }
        });
    }

    public static void useLocalIds() {
        Log.i("RemoteAds", "setLocalIds: setting local real ads");
        interstitialId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        nativeId = "YOUR_NATIVE_AD_UNIT_ID";
        bannerId = "YOUR_BANNER_AD_UNIT_ID";
    }

    /**
     * Shows a non-cancelable dialog that opens the store page when code exceeds 15 (16 shows it,
     * 15 does not), and never stacks a second dialog while one is showing.
     */
    private void showUpdateAlert(final Activity activity, Integer code) {
        int minCodeRequired = 15;
        if (code > minCodeRequired && (updateAlert == null || !updateAlert.isShowing())) {
            MaterialAlertDialogBuilder updateDialog = new MaterialAlertDialogBuilder(activity);
            updateDialog.setTitle("Update Alert !!");
            updateDialog.setMessage("New version of application is available. Please Update to enjoy new features");
            updateDialog.setCancelable(false);
            updateDialog.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    final String appPackageName = "mywifi.android.speed.test";
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                }
            });
            updateAlert = updateDialog.show();
        }
    }

    public String getCachedAds() {
        String response = prefs.getString("RemoteAds", null);
        Log.i("RemoteAds", "getAds: " + response);
        return response;
    }

    public void handleResponse(Activity activity, String response) {
        Boolean status = false;
        Log.i("RemoteAds", "handleResponseData: " + response);
        if (response != null) {
            // Cached before parsing, so even unparsable text replaces the previous cache; a null
            // reply from a failed request leaves the old cache in place.
            cacheAds(response);
            try {
                Log.i("RemoteAds", "handleResponseData: parsing to JSON ");
                JSONObject jsonObj = new JSONObject(response);
                int statusInt = 0;

                // An integer status goes to statusInt and any other value goes through getBoolean,
                // so 2 or true enable remote ids while 1, 0 or false do not.
                if (jsonObj.get("status") instanceof Integer) {
                    statusInt = jsonObj.getInt("status");
                    Log.i("RemoteAds", "handleResponseData: valueIsInteger");
                } else {
                    status = jsonObj.getBoolean("status");
                    Log.i("RemoteAds", "handleResponseData: valueIsBoolean");
                }
                // A missing or non-numeric code throws before any id is set, and the catch then
                // falls back to the local ids.
                int code = jsonObj.getInt("code");
                showUpdateAlert(activity, code);

                boolean remoteAdEnabled = statusInt == 2 || status;
                if (remoteAdEnabled) {
                    Log.i("RemoteAds", "handleResponseData: setting remote ads");
                    interstitialId = jsonObj.getString("interstitial");
                    nativeId = jsonObj.getString("native");
                    bannerId = jsonObj.getString("banner");
                } else {
                    useLocalIds();
                }
                // Returning here leaves the fallback below only for a null response or a parse
                // error.
                return;
            } catch (JSONException e) {
                // fall back to the local ids below
            }
        }

        useLocalIds();
    }

    public void requestAdsStatus(final Context context) {
        Log.i("RemoteAds", "requestAdsStatus: sending remote ads request...");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.npoint.io/YOUR_BIN_ID",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("RemoteAds", "onResponse: " + response);
                        responseLiveData.postValue(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("RemoteAds", "onErrorResponse: ", error);
                // Null reaches handleResponse, which switches to the local ids even if the cached
                // response had set remote ones.
                responseLiveData.postValue(null);
            }
        });

        // A new queue is made for each request. The listener below clears its cache and stops it
        // once the request finishes, so the next call starts from an empty cache.
        final RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    requestQueue.getCache().clear();
                    requestQueue.stop();
                }
            }
        });
        requestQueue.add(stringRequest);
    }

    public void cacheAds(String response) {
        Log.i("RemoteAds", "setAds: " + response);
        prefs.edit().putString("RemoteAds", response).apply();
    }
}
