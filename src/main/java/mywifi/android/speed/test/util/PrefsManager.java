/*
 * Thin typed getters and setters over one SharedPreferences; each get returns the given default
 * when the key is absent.
 */
package mywifi.android.speed.test.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's key-value settings, all kept in the default SharedPreferences store.
 */
public class PrefsManager {
    private final SharedPreferences prefs;

    private PrefsManager(Context context) {
        // The application context keeps the wrapper from holding on to an activity.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * The framework caches the store itself, so each call wraps the same SharedPreferences.
     */
    public static PrefsManager getInstance(Context context) {
        return new PrefsManager(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        // Reading a key that was stored under another type throws ClassCastException.
        return prefs.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public float getFloat(String key, float defValue) {
        return prefs.getFloat(key, defValue);
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }
}
