/*
 * Splash screen that switches to local ad ids, subscribes to the app's push topic and applies the
 * saved night mode. After 1.5 seconds it opens BeforeSplashActivity and finishes itself.
 */
package mywifi.android.speed.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.messaging.FirebaseMessaging;

import mywifi.android.speed.test.utils.RemoteAds;
import mywifi.android.speed.test.views.ThemePrefs;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        RemoteAds.useLocalIds();
        FirebaseMessaging.getInstance().subscribeToTopic("mywifi.android.speed.test");
        AppCompatDelegate.setDefaultNightMode(ThemePrefs.getInstance(this).getTheme());
        // The no-argument Handler uses this thread's looper; finishing afterward removes the
        // splash from the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashActivity.this.startActivity(new Intent(SplashActivity.this, BeforeSplashActivity.class));
                SplashActivity.this.finish();
            }
        }, 1500);
    }
}
