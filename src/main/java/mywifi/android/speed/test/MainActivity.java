/*
 * Hosts a two-tab pager for the speed test and the history, and at start may show a custom dialog
 * asking for location access. The dialog appears only on Android 8.0 and later when neither GPS
 * nor network location is enabled. Its allow button requests fine location on Android 10 and
 * later, or coarse location below that, with request codes 2 and 1. When the request is granted,
 * onRequestPermissionsResult hands off to DeviceUtils for background location or a location scan,
 * depending on the version.
 */
package mywifi.android.speed.test;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import mywifi.android.speed.test.AdapterMain.TabPagerAdapter;
import mywifi.android.speed.test.util.DeviceUtils;

public class MainActivity extends AppCompatActivity {

    private boolean dialogShowing = false;
    private void showLocationDialog(Context context) {
        // Uses the platform Theme_Light style, so the dialog takes the look of a full light
        // window.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Light);
        // The window feature has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_request_location);
        TextView permissionText = dialog.findViewById(R.id.tv_permission);
        TextView locationText = dialog.findViewById(R.id.tv_location);
        // The gradient spans from the left edge to the measured text width and down to the text
        // size, so both colours cover the text once; CLAMP holds the end colour beyond that.
        permissionText.getPaint().setShader(new LinearGradient(0.0f, 0.0f, permissionText.getPaint().measureText(permissionText.getText().toString()), permissionText.getTextSize(), new int[]{Color.parseColor("#00FFC2"), Color.parseColor("#00E0FF")}, null, Shader.TileMode.CLAMP));
        locationText.getPaint().setShader(new LinearGradient(0.0f, 0.0f, locationText.getPaint().measureText(locationText.getText().toString()), locationText.getTextSize(), new int[]{Color.parseColor("#00FFC2"), Color.parseColor("#00E0FF")}, null, Shader.TileMode.CLAMP));
        dialog.findViewById(R.id.tv_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MainActivity.this.dialogShowing = false;
                dialog.dismiss();
                // Code 2 pairs with fine location on Android 10 and later and code 1 with coarse
                // location below it; the result handler accepts either.
                int requestCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 2 : 1;
                String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION;
                // The system dialog is shown only when the permission is still missing.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{permission}, requestCode);
                }
            }
        });
        dialog.findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MainActivity.this.dialogShowing = false;
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void checkLocationPermission(Context context) {
        // On versions below Android 8.0, or when either provider is on, no dialog is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !DeviceUtils.isGpsEnabled(context) && !DeviceUtils.isNetworkEnabled(context)) {
            showLocationDialog(context);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        checkLocationPermission(this);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(this);
        ViewPager2 viewPager2 = findViewById(R.id.speedTestViewPager);
        viewPager2.setAdapter(tabPagerAdapter);
        // Position 0 is labelled "Speed Test" and every other position "History"; attach links the
        // tabs to the pager.
        new TabLayoutMediator(findViewById(R.id.tabLayout), viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                tab.setText(position == 0 ? "Speed Test" : "History");
            }
        }).attach();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read because a single permission is requested; an empty
        // result array, as from a cancelled request, is ignored.
        if ((requestCode == 2 || requestCode == 1) && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                DeviceUtils.requestBackgroundLocation(this);
            } else {
                DeviceUtils.requestLocationScan(this);
            }
        }
    }
}
