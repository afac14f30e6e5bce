/*
 * Static checks and requests around location, network state and scan sizing. The request methods
 * hand control to the system and return without a result, so callers must check state again
 * afterward.
 */
package mywifi.android.speed.test.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

public class DeviceUtils {
    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as disabled, here and in isNetworkEnabled.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Asks for location in the background (API 29+), which Wi-Fi scans need. */
    public static void requestBackgroundLocation(Activity activity) {
        // Request code 3 comes back to the activity's onRequestPermissionsResult, which must match
        // it.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 3);
    }

    /** Opens the location settings so location, which Wi-Fi scans need, can be turned on. */
    public static void requestLocationScan(Activity activity) {
        // Only starts the system screen; whether location was turned on shows in later
        // isGpsEnabled or isNetworkEnabled calls.
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /** Worker threads for a subnet scan: four per core. */
    public static int getThreadCount(Context context) {
        // For example, 8 cores give 32 threads.
        return Runtime.getRuntime().availableProcessors() * 4;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is still connecting, or a missing ConnectivityManager, counts as
        // unavailable.
        return info != null && info.isConnected();
    }
}
