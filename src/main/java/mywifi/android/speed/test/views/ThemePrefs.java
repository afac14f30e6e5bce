/*
 * Reads and writes one int under "theme" in a private preferences file of its own, separate from
 * the default store.
 */
package mywifi.android.speed.test.views;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * The theme chosen in the settings screen, stored as an AppCompatDelegate night mode.
 */
public class ThemePrefs {
    private final SharedPreferences prefs;

    private ThemePrefs(Context context) {
        this.prefs = context.getSharedPreferences("theme_prefs", Context.MODE_PRIVATE);
    }

    public static ThemePrefs getInstance(Context context) {
        return new ThemePrefs(context);
    }

    public int getTheme() {
        // With nothing saved yet, the theme follows the system.
        return prefs.getInt("theme", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    public void setTheme(int nightMode) {
        prefs.edit().putInt("theme", nightMode).apply();
    }
}
