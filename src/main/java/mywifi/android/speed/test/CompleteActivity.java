/*
 * Shows a finished speed test result passed in as JSON, reports the current connection, and lets
 * the user share a screenshot of the result panel or go back to the main screen. onCreate decodes
 * the intent extra and fills the result views once, while onResume refreshes the Wi-Fi icon and
 * network name each time the screen returns. isNetworkAvailable sets the static isCellular flag as
 * a side effect, and showWifiName reads that flag, so the check must run before the name is
 * chosen. Sharing goes through the storage permission check first; the screenshot is taken either
 * at once or from onRequestPermissionsResult after both permissions are granted.
 */
package mywifi.android.speed.test;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import java.io.File;
import java.text.DecimalFormat;

import mywifi.android.speed.test.database.SpeedResult;
import mywifi.android.speed.test.util.ScreenshotSaver;

public class CompleteActivity extends BaseNativeAdActivity {

    @BindView(R.id.img_name_internet)
    ImageView imgNameWifi;
    @BindView(R.id.img_remove_ads)
    ImageView imgRemoveAds;
    @BindView(R.id.layout_ip)
    RelativeLayout layoutIP;
    @BindView(R.id.layout_share_screenshot)
    LinearLayout layoutShareScreenShot;
    @BindView(R.id.txt_date)
    TextView txtDate;
    @BindView(R.id.txt_download)
    TextView txtDownload;
    @BindView(R.id.txt_ip_private)
    TextView txtIpPrivate;
    @BindView(R.id.txt_ip_public)
    TextView txtIpPublic;
    @BindView(R.id.txt_name_internet)
    TextView txtNameInternet;
    @BindView(R.id.txt_ping)
    TextView txtPing;
    @BindView(R.id.txt_result_signal)
    TextView txtResultSignal;
    @BindView(R.id.txt_upload)
    TextView txtUpload;
    /**
     * Holds the share panel's drawing cache from the last shareScreenshot call.
     */
    private Bitmap screenshotBitmap;

    private String wifiName = null;
    /**
     * Static, so shared by every instance; written by isNetworkAvailable and read by showWifiName,
     * where true shows "4G" instead of an SSID.
     */
    public static boolean isCellular;
    /**
     * Splits a stored "network-privateIp-publicIp" name at its last two dashes; the addresses
     * hold none, the network name may.
     */
    static final String NAME_PARTS = "-(?=[^-]*(-[^-]*)?$)";

    /**
     * On API 23 and later, asks for both storage permissions when either is missing, using request
     * code 0, which onRequestPermissionsResult matches; the share then continues there instead of
     * here. Older versions, or both permissions already granted, go straight to the screenshot.
     */
    private void requestStoragePermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(permissions[1]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 0);
                return;
            }
        }
        shareScreenshot();
    }

    /**
     * Maps the download value to a label and colour: above 50 is strong, 5 to 50 inclusive is
     * normal, below 5 is weak; for example 50.0 is normal and 50.01 is strong. The argument must
     * not be null, since each comparison unboxes it.
     */
    static void showSignalStrength(TextView txtResultSignal, Double download) {
        if (download > 50) {
            txtResultSignal.setText(txtResultSignal.getContext().getString(R.string.strong));
            txtResultSignal.setTextColor(Color.parseColor("#00eddf"));
        } else {
        if (download >= 5d && download <= 50) {
            txtResultSignal.setText(txtResultSignal.getContext().getString(R.string.normal));
            txtResultSignal.setTextColor(Color.parseColor("#fff500"));
        } else {
        if (download < 5){
            txtResultSignal.setText(txtResultSignal.getContext().getString(R.string.weak));
            txtResultSignal.setTextColor(Color.parseColor("#ff0000"));
        }
        }
        }
    }

    /**
     * Shows the SSID only when isNetworkAvailable reports a connection; that call also sets
     * isCellular, which takes priority over the SSID. An unavailable name comes back from the
     * system as "<unknown ssid>" and is shown as a generic Wifi label.
     */
    private void showWifiName() {
        WifiManager wifiMgr = (WifiManager)
                getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr != null ? wifiMgr.getConnectionInfo() : null;
        if (wifiInfo != null) {
            wifiName = wifiInfo.getSSID();
            if (isNetworkAvailable(
                    CompleteActivity.this)) {
                if (txtNameInternet != null) {
                    if (isCellular)
                        txtNameInternet.setText("4G");
                    else if (wifiName.equals("<unknown ssid>")){
                        txtNameInternet.setText("Wifi");
                    } else {
                        // Strip the surrounding quotes of the SSID
                        if (wifiName.length() > 2) {
                            // For example the SSID "\"Home\"" (six characters) becomes Home; the
                            // early return keeps the unstripped setText below from overwriting it,
                            // and names of two characters or fewer are shown unchanged.
                            wifiName = wifiName.substring(1, wifiName.length() - 1);
                            txtNameInternet.setText(wifiName);
                            return;
                        }
                        txtNameInternet.setText(wifiName);
                    }
                } else txtNameInternet.setText("No internet");
            } else txtNameInternet.setText("No internet");
        }
    }

    @SuppressLint("SetTextI18n")
    private void showTestResult() {
        // The activity needs the "data" extra holding a SpeedResult as JSON.
        SpeedResult speedResult = new Gson().fromJson(getIntent().getStringExtra("data"), SpeedResult.class);

        // Keeps at most two decimals and drops trailing zeros: 3.14159 shows as 3.14, 12.5 as 12.5
        // and 8.0 as 8.
        DecimalFormat formatter = new DecimalFormat("#.##");

        String ping = formatter.format(speedResult.getPing());
        String download = formatter.format(speedResult.getDownload());
        String upload = formatter.format(speedResult.getUpload());

        txtPing.setText(ping);
        txtDownload.setText(download);
        txtUpload.setText(upload);
        txtDate.setText(speedResult.getTime());

        // Passes the raw download value, not the rounded text, so the thresholds see full
        // precision.
        showSignalStrength(txtResultSignal, speedResult.getDownload());

        // Name is stored as "network-privateIp-publicIp"
        String name = speedResult.getName();
        // Split at the last two dashes only, so a network name that itself contains "-" stays
        // whole and the addresses are still shown.
        String[] strParts = name.split(NAME_PARTS);

        // String.split returns an empty array only when the input is nothing but one or two
        // separators, for example "--".
        if(strParts.length > 0){
            txtNameInternet.setText(strParts[0]);
        } else {
            // With no parts, the name and address views keep whatever text they already have.
            return;
        }
        if (strParts.length == 1) {
            txtNameInternet.setText(strParts[0]);
            layoutIP.setVisibility(View.GONE);
        } else if (strParts.length == 2) {
            layoutIP.setVisibility(View.VISIBLE);
            txtNameInternet.setText(strParts[0]);
            txtIpPrivate.setText(strParts[1]);
        } else if (strParts.length == 3) {
            layoutIP.setVisibility(View.VISIBLE);
            txtNameInternet.setText(strParts[0]);
            txtIpPrivate.setText(strParts[1]);
            txtIpPublic.setText(strParts[2]);
        }
    }


    /**
     * Uses the per-type lookup, so it answers whether mobile data is connected even when Wi-Fi is
     * the active network.
     */
    public static boolean isMobileConnected(Context mContext) {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Network is present and connected
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return netInfo != null && netInfo.isConnected();
    }


    /**
     * Reports whether there is an active connection and updates isCellular to match. On Q and
     * later the active network's transports decide: Wi-Fi and Ethernet clear the flag, cellular
     * sets it, and no capabilities gives false. A network with none of the three keeps the
     * previous flag and falls through to the older active-network check below. A null context or
     * missing service gives false.
     */
    public static boolean isNetworkAvailable(final Context context) {
        if (context == null) {
            return false;
        }
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        Log.i("TAG", "isNetworkAvailable: TRANSPORT_WIFI");
                        isCellular = false;
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        Log.i("TAG", "isNetworkAvailable: TRANSPORT_ETHERNET");
                        isCellular = false;
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        isCellular = true;
                        Log.i("TAG", "isNetworkAvailable: TRANSPORT_3G_4G_5G");
                        return true;
                    }
                } else {
                    return false;
                }
            } else {
                // Below Q, isCellular follows whether the mobile network is connected, so it is
                // cleared again after moving back to Wi-Fi.
                isCellular = isMobileConnected(context); // for check Internet over Cellular
            }
            // Reached below Q, and on Q and later when the active network has none of the three
            // checked transports.
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }



    /**
     * Hands the image to any app that accepts a send intent; the read grant lets the receiver open
     * a content URI it has no other access to. Without a receiving app, a short toast is shown
     * instead.
     */
    private void shareImage(Uri uri) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setType("image/jpg");
            startActivity(share);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(CompleteActivity.this, "Error share!", Toast.LENGTH_SHORT).show();
        }
    }

    private void shareScreenshot() {
        // Enabling the cache lets getDrawingCache return a bitmap of the panel as currently drawn.
        layoutShareScreenShot.setDrawingCacheEnabled(true);
        screenshotBitmap = layoutShareScreenShot.getDrawingCache();
        // ScreenshotSaver writes the bitmap and returns the path of the saved file.
        String file = ScreenshotSaver.saveScreenshot(screenshotBitmap);
        File imageFileToShare = new File(file);
        Uri uri;
        // From API 24, plain file URIs may not be passed to other apps, so the file goes through
        // the FileProvider; this authority must match the provider declared for the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "mywifi.android.speed.test.provider", imageFileToShare);
        } else {
            uri = Uri.fromFile(imageFileToShare.getAbsoluteFile());
        }
        shareImage(uri);
    }


    @Override
    protected int getAdLayoutId() {
        // onCreate inflates this layout through this method.
        return R.layout.activity_complete_test;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ads are switched back on before the main screen is started explicitly.
        AppFlags.adsEnabled = true;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why both calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(getAdLayoutId());
        // Binding must follow setContentView so the annotated views exist; it fills the fields and
        // click handlers through CompleteActivity_ViewBinding.
        ButterKnife.bind(this);

        // Inherited field, pointed at the native ad container in this layout.
        adContainer = findViewById(R.id.linearLayoutAdmobNativeID);

        findViewById(R.id.img_remove_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the remove-ads screen without finishing this one, so back returns here.
                startActivity(new Intent(CompleteActivity.this, AdsRemovedActivity.class));
            }
        });

        // Runs once per creation; onResume later overwrites the network name with the live one
        // when a connection is found.
        showTestResult();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made by requestStoragePermission uses code 0.
        if (requestCode == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // An empty grantResults array, which happens when the request is interrupted,
                // counts as not granted.
                boolean allGranted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    shareScreenshot();
                } else {
                    Toast.makeText(CompleteActivity.this,
                            R.string.allow_permission_alert, Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A device without Wi-Fi has no info for it.
        NetworkInfo wifiInfo =
                ((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Connecting counts as on, so the icon switches before the link is fully up.
        if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
            imgNameWifi.setBackgroundResource(R.drawable.ic_wifi_on);
        } else {
            imgNameWifi.setBackgroundResource(R.drawable.bg_wifi_off);
        }
        isMobileConnected(this);
        // Refreshes isCellular before showWifiName reads it.
        isNetworkAvailable(this);
        showWifiName();
    }

    @OnClick({R.id.img_back, R.id.img_share, R.id.btn_start})
    public void onViewClicked(View view) {
        // Back and Start both return to the main screen and finish this one; Start also enables
        // ads and sets the test flag, while Back leaves both flags as they are.
        switch (view.getId()) {
            case R.id.img_back:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.img_share:
                requestStoragePermission();
                break;
            case R.id.btn_start:
                AppFlags.adsEnabled = true;
                AppFlags.testMode = true;
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

}
