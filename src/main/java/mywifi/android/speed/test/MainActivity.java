package mywifi.android.speed.test;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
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
    private void showSkipDialog(Context context) {
        // A full-screen light-themed dialog that asks for location access.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Light);
        // Feature 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView.
        dialog.requestWindowFeature(1);
        dialog.setContentView((int) R.layout.dialog_request_location);
        TextView textView = (TextView) dialog.findViewById(R.id.tv_permission);
        TextView textView2 = (TextView) dialog.findViewById(R.id.tv_location);
        TextView textView3 = textView;
        // The gradient runs across the measured width of the current text, so any later change to
        // the text leaves the shader sized for the old string.
        textView.getPaint().setShader(new LinearGradient(0.0f, 0.0f, textView3.getPaint().measureText(textView.getText().toString()), textView3.getTextSize(), new int[]{Color.parseColor("#00FFC2"), Color.parseColor("#00E0FF")}, null, Shader.TileMode.CLAMP));
        TextView textView4 = textView2;
        textView2.getPaint().setShader(new LinearGradient(0.0f, 0.0f, textView4.getPaint().measureText(textView2.getText().toString()), textView4.getTextSize(), new int[]{Color.parseColor("#00FFC2"), Color.parseColor("#00E0FF")}, null, Shader.TileMode.CLAMP));
        dialog.findViewById(R.id.tv_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MainActivity.this.dialogShowing = false;
                dialog.dismiss();
                // The request code tells onRequestPermissionsResult which permission was asked
                // for: 2 for fine location on API 29 and up, 1 for coarse location below that.
                int i = Build.VERSION.SDK_INT >= 29 ? 2 : 1;
                String str = Build.VERSION.SDK_INT >= 29 ? "android.permission.ACCESS_FINE_LOCATION" : "android.permission.ACCESS_COARSE_LOCATION";
                // A value of 0 is PERMISSION_GRANTED; the system dialog is shown only when the
                // permission is still missing.
                if (ContextCompat.checkSelfPermission(context, str) != 0) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{str}, i);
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
        // The dialog appears only on API 26 and up, and only when both GPS and network location
        // are off.
        if (Build.VERSION.SDK_INT >= 26 && !DeviceUtils.isGpsEnabled(context) && !DeviceUtils.isNetworkEnabled(context)) {
            showSkipDialog(context);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.activity_main);
        checkLocationPermission(this);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(this);
        ViewPager2 viewPager2 = (ViewPager2) findViewById(R.id.speedTestViewPager);
        viewPager2.setAdapter(tabPagerAdapter);
        new TabLayoutMediator((TabLayout) findViewById(R.id.tabLayout), viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int i) {
                // Tab 0 is the speed test tab and every other index is History.
                tab.setText(i == 0 ? "Speed Test" : "History");
            }
        }).attach();
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Only a grant of the first requested permission moves on to the next location step.
        if ((i == 2 || i == 1) && iArr.length > 0 && iArr[0] == 0) {
            if (Build.VERSION.SDK_INT >= 29) {
                DeviceUtils.requestBackgroundLocation(this);
            } else {
                DeviceUtils.requestLocationScan(this);
            }
        }
    }
}
