/*
 * Maps the active network's legacy type constant to a short label for display.
 */
package mywifi.android.speed.test.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    /** The active connection's type: "WIFI", "MOBILE" or "OTHER", or "Not Connect" when offline. */
    public static String getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "Not Connect";
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return "WIFI";
        // Any other connected type, such as ethernet, falls to "OTHER".
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "OTHER";
    }
}
