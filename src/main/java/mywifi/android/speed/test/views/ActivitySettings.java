/*
 * Shows the stored night mode as a radio choice and writes each new choice back through
 * ThemePrefs.
 */
package mywifi.android.speed.test.views;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import mywifi.android.speed.test.R;

/**
 * Settings screen opened from home: the theme chosen here is applied by the splash at the next
 * start.
 */
public class ActivitySettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        RadioGroup themeGroup = findViewById(R.id.radioGroupTheme);
        int theme = ThemePrefs.getInstance(this).getTheme();
        // Any stored value other than YES or NO, including the follow-system default, checks the
        // system option.
        themeGroup.check(theme == AppCompatDelegate.MODE_NIGHT_YES ? R.id.radioThemeDark
                : theme == AppCompatDelegate.MODE_NIGHT_NO ? R.id.radioThemeLight : R.id.radioThemeSystem);
        // Attached after check() so that setting the initial choice does not write it back to the
        // store.
        themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int mode = checkedId == R.id.radioThemeDark ? AppCompatDelegate.MODE_NIGHT_YES
                        : checkedId == R.id.radioThemeLight ? AppCompatDelegate.MODE_NIGHT_NO
                        : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
                // Only stores the mode; nothing here changes the current screen's theme.
                ThemePrefs.getInstance(ActivitySettings.this).setTheme(mode);
            }
        });
    }
}
