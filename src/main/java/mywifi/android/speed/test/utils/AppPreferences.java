/*
 * Wraps one private SharedPreferences file that holds the premium flag, a sounds flag and the last
 * ping result as Gson JSON. Callers normally share one instance through getInstance. Writes use
 * apply, so reads see the new value at once while the disk write is queued.
 */
package mywifi.android.speed.test.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import mywifi.android.speed.test.views.ping.PingResult;

public final class AppPreferences {
    private static AppPreferences instance;
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        this.prefs = context.getSharedPreferences("SatelliteGPSSharedDB", Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used to build the instance; contexts passed in later
     * calls are ignored.
     */
    public static final AppPreferences getInstance(Context context) {
        synchronized (AppPreferences.class) {
            if (instance == null) {
                instance = new AppPreferences(context);
            }
        }
        return instance;
    }

    public final boolean isPremium() {
        return prefs.getBoolean("premium", false);
    }

    public final void setPremium(boolean isPremium) {
        prefs.edit().putBoolean("premium", isPremium).apply();
    }

    //region Ping values
    public void savePingValue(PingResult pingResult){
        Gson gson = new Gson();
        String jsonData = gson.toJson(pingResult);
        prefs.edit().putString("pingValue", jsonData).apply();
    }

    public PingResult getPingValue(){
        Gson gson = new Gson();
        // With nothing stored the string is null and Gson returns null, so callers must handle a
        // null PingResult.
        String jsonData = prefs.getString("pingValue", null);
        return gson.fromJson(jsonData, PingResult.class);
    }
    //endregion

    public final boolean isSoundsUnlocked() {
        return prefs.getBoolean("SOUNDS_UNLOCKED", false);
    }
}
