/*
 * Shows the devices found on the current Wi-Fi network, or a connection-lost panel when Wi-Fi is
 * off or missing. Host data arrives two ways: startScan runs a HostScanTask that reports through
 * the AppEventListener callbacks, and the Wi-Fi state receiver starts WifiIntentService, which
 * replies with Messages whose arg1 code messageHandler decodes. Both paths write into the one
 * synchronized hosts list, which WifiDeviceFragment also holds, and then push it to the fragment's
 * singleton instance. onCreate builds the handler and fragment, creates the HostScanner on a
 * background thread and schedules the first scan 3 s later. onResume registers the receiver and
 * onPause unregisters it. The static serviceStartAllowed limits the service to one start per
 * resume or reconnect.
 */
package mywifi.android.speed.test.wifiui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import mywifi.android.speed.test.AdsRemovedActivity;
import mywifi.android.speed.test.BaseNativeAdActivity;
import mywifi.android.speed.test.R;
import mywifi.android.speed.test.async.HostScanTask;
import mywifi.android.speed.test.scanner.HostScanner;
import mywifi.android.speed.test.network.HostInfo;
import mywifi.android.speed.test.network.WifiHelper;
import mywifi.android.speed.test.listener.AppEventListener;
import mywifi.android.speed.test.util.DeviceUtils;
import mywifi.android.speed.test.util.ToastHelper;

public class ConnectedDeviceActivity extends BaseNativeAdActivity
        implements AppEventListener {
    /**
     * Main-looper handler. onCreate replaces it with the handler that decodes service messages.
     * onHostFound posts onto whichever handler is set, so list changes and fragment updates run on
     * the UI thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper());
    @BindView(R.id.btn_refresh)
    ImageView btnRefresh;
    private String lanAddress, wanAddress, macAddress, signal, ssid, bssid, vendor;
    private HostScanner hostScanner;
    /**
     * The same list object is passed to the WifiDeviceFragment constructor. It is cleared at every
     * scan start and on service code 12, then refilled one host at a time.
     */
    private List<HostInfo> hosts = Collections.synchronizedList(new ArrayList<>());
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.img_lost_conection)
    ImageView imLostConect;
    private IntentFilter stateFilter = new IntentFilter();
    /**
     * isScanning is set true by any progress report and false when a scan restarts, and the 6 s
     * timeout check reads it. isEnableGetHost gates service starts and is false between onPause
     * and onResume. isBackFromSetting is set through setBackFromSetting and consumed by the next
     * Wi-Fi broadcast.
     */
    private boolean isScanning = false, isBackFromSetting = false, isEnableGetHost = true;
    @BindView(R.id.layout_connection_lost)
    RelativeLayout layoutConnectionLost;
    private Handler retryHandler = new Handler(), timeoutHandler = new Handler();
    /**
     * Static, so the value outlives a single activity instance. It becomes true on each onResume
     * and whenever a broadcast sees no active network, and false right after the service is
     * started.
     */
    private static boolean serviceStartAllowed = true;
    @BindView(R.id.tv_connection_lost)
    TextView tvConnectionLost;
    @BindView(R.id.txt_lost_connect)
    TextView txtLostConnect;
    /**
     * Written by isNetworkAvailable and read by the lost-connection UI and onRefreshClicked. It
     * comes from the transport on API 29+ and from the active network's type on older devices.
     */
    public static boolean isMobileNetwork = false;
    @BindView(R.id.viewPager)
    FrameLayout viewPager;
    private WifiHelper wifiHelper;
    /**
     * Handles the android.net.wifi.STATE_CHANGE broadcasts matched by stateFilter. It ignores
     * intents that lack a "networkInfo" extra, and it is active only between onResume and onPause.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
            if (networkInfo != null) {
                NetworkInfo networkInfoAvailable =
                        ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // The return value is discarded. The call refreshes isMobileNetwork before the
                // lost-connection branch below reads it.
                ConnectedDeviceActivity.isNetworkAvailable(context);
                try {
                    boolean isWifiEnabled = ConnectedDeviceActivity.this.wifiHelper.isWifiEnabled();
                    // When the network is not connected or Wi-Fi is off, pending retryHandler
                    // callbacks are dropped and the LAN address is read again.
                    if (!networkInfo.isConnected() || !isWifiEnabled) {
                        ConnectedDeviceActivity.this.retryHandler.removeCallbacksAndMessages(null);
                        ConnectedDeviceActivity.this.lanAddress = WifiHelper.getLanAddress();
                    }
                    // With Wi-Fi off, the stored signal, SSID and BSSID all take the disabled text
                    // and the panel is shown. The method returns before any service start.
                    if (!isWifiEnabled) {
                        ConnectedDeviceActivity.this.signal = ConnectedDeviceActivity.this.getResources().getString(R.string.wifiDisabled);
                        ConnectedDeviceActivity.this.ssid = ConnectedDeviceActivity.this.getResources().getString(R.string.wifiDisabled);
                        ConnectedDeviceActivity.this.bssid = ConnectedDeviceActivity.this.getResources().getString(R.string.wifiDisabled);
                        ConnectedDeviceActivity.this.layoutConnectionLost.setVisibility(View.VISIBLE);
                        if (isMobileNetwork) {
                            ConnectedDeviceActivity.this.tvConnectionLost
                                    .setText(ConnectedDeviceActivity.this.getResources().getString(R.string.wifi_only));
                            Glide.with(context).load(R.drawable.img_4g).into(ConnectedDeviceActivity.this.imLostConect);
                            ConnectedDeviceActivity.this.txtLostConnect
                                    .setText(ConnectedDeviceActivity.this.getResources()
                                            .getString(R.string.this_feature_not_available_3g_4g));
                        } else {
                            Glide.with(context).load(R.drawable.img_wifi_lost).into(ConnectedDeviceActivity.this.imLostConect);
                            ConnectedDeviceActivity.this.txtLostConnect
                                    .setText(ConnectedDeviceActivity.this.getResources()
                                            .getString(R.string.please_connect_to_wifi));
                            ConnectedDeviceActivity.this.tvConnectionLost
                                    .setText(ConnectedDeviceActivity.this.getResources()
                                            .getString(R.string.connection_lost));
                        }
                        // The gradient is applied after setText and runs from (0,0) to (text
                        // width, text size), so it spans whichever string was just set. Measuring
                        // before setText would size it to the previous text.
                        ConnectedDeviceActivity.this.tvConnectionLost.getPaint()
                                .setShader(
                                        new LinearGradient(0.0f, 0.0f,
                                                ConnectedDeviceActivity.this.tvConnectionLost.getPaint()
                                                        .measureText(ConnectedDeviceActivity.this.tvConnectionLost.getText().toString()),
                                                ConnectedDeviceActivity.this.tvConnectionLost.getTextSize(),
                                                new int[]{Color.parseColor("#00FFC2"), Color.parseColor("#00E0FF")},
                                                null, Shader.TileMode.CLAMP));
                        return;
                    }
                    // Wi-Fi is on, so the panel is hidden whether or not the service gets started.
                    ConnectedDeviceActivity.this.layoutConnectionLost.setVisibility(View.GONE);
                    // The two branches start the service the same way but for IsBackFromSetting. The
                    // settings branch also clears isBackFromSetting first, so the next broadcast
                    // takes the normal path.
                    if (!ConnectedDeviceActivity.this.isBackFromSetting) {
                        // A paused or destroyed activity never starts the service.
                        if (!ConnectedDeviceActivity.this.isEnableGetHost) {
                            return;
                        }
                        // With no active network nothing starts, but the flag is re-armed so the
                        // first broadcast after a reconnect can start the service.
                        if (networkInfoAvailable == null) {
                            ConnectedDeviceActivity.serviceStartAllowed = true;
                            return;
                        } else if (!ConnectedDeviceActivity.serviceStartAllowed) {
                            return;
                        } else {
                            Intent serviceIntent = new Intent(context, WifiIntentService.class);
                            serviceIntent.putExtra("NetworkInfo", networkInfo);
                            serviceIntent.putExtra("IsBackFromSetting", ConnectedDeviceActivity.this.isBackFromSetting);
                            serviceIntent.putExtra("IsEnableGetHost", ConnectedDeviceActivity.this.isEnableGetHost);
                            if (ConnectedDeviceActivity.this.messageHandler != null) {
                                // The Messenger lets WifiIntentService send its arg1-coded
                                // Messages back into messageHandler on the main looper.
                                serviceIntent.putExtra("messenger", new Messenger(ConnectedDeviceActivity.this.messageHandler));
                            }
                            ConnectedDeviceActivity.this.startService(serviceIntent);
                            // Further broadcasts are ignored until onResume or a broadcast with no
                            // active network sets the flag back to true.
                            ConnectedDeviceActivity.serviceStartAllowed = false;
                            return;
                        }
                    } else {
                        ConnectedDeviceActivity.this.isBackFromSetting = false;
                        if (networkInfoAvailable == null) {
                            ConnectedDeviceActivity.serviceStartAllowed = true;
                            return;
                        } else if (!ConnectedDeviceActivity.serviceStartAllowed) {
                            return;
                        } else {
                            Intent serviceIntent = new Intent(context, WifiIntentService.class);
                            serviceIntent.putExtra("NetworkInfo", networkInfo);
                            serviceIntent.putExtra("IsBackFromSetting", true);
                            serviceIntent.putExtra("IsEnableGetHost", ConnectedDeviceActivity.this.isEnableGetHost);
                            if (ConnectedDeviceActivity.this.messageHandler != null) {
                                serviceIntent.putExtra("messenger", new Messenger(ConnectedDeviceActivity.this.messageHandler));
                            }
                            ConnectedDeviceActivity.this.startService(serviceIntent);
                            ConnectedDeviceActivity.serviceStartAllowed = false;
                            return;
                        }
                    }
                } catch (WifiHelper.NetworkException e) {
                }
            }
        }
    };

    @Override
    protected int getAdLayoutId() {
        // onCreate passes this layout to setContentView.
        return R.layout.activity_wifi;
    }

    @Override
    public void onProgress(int progress) {
        // Marking the scan active here, as code 11 also does, stops the 6 s check started by code
        // 12 from showing its toast.
        isScanning = true;
        WifiDeviceFragment.getInstance().incrementProgress(progress);
    }

    @Override
    public void onScanFinished(boolean state) {
    }

    @Override
    public void onHostFound(final HostInfo host, AtomicInteger hostFoundCount) {
        // hostFoundCount is not used. The host is appended on the UI thread, and the fragment then
        // gets the whole list and its new size.
        messageHandler.post(new Runnable() {
            @Override
            public final void run() {
                hosts.add(host);
                WifiDeviceFragment.getInstance().updateHosts(hosts);
                WifiDeviceFragment.getInstance().updateDeviceCount(hosts.size());
            }
        });
    }

    @Override
    public <T extends Throwable> void onError(T error) {
    }

    @Override
    public void onWanAddress(String wanAddress) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView. Android rejects the request
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getAdLayoutId());
        // This fills the @BindView fields through ConnectedDeviceActivity_ViewBinding. Every
        // listener and handler branch below that touches those views depends on this having run
        // first.
        ButterKnife.bind(this);
        findViewById(R.id.img_remove_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ConnectedDeviceActivity.this, AdsRemovedActivity.class));
            }
        });
        // WifiHelper and the Glide loads inside the handler get the application context rather
        // than the activity.
        final Context appContext = getApplicationContext();
        this.wifiHelper = new WifiHelper(appContext);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Status updates sent by WifiIntentService, keyed by arg1
        this.messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                // Codes 1 and 8 store the LAN address. Code 2 shows the lost panel and 3 hides it.
                // Codes 4–7 and 9 store signal, BSSID, SSID, MAC with vendor, and WAN address.
                // Code 10 appends a host, 11 reports progress, 12 restarts the list and 13 sets
                // the SSID. Any other code is ignored.
                switch (inputMessage.arg1) {
                    case 1:
                        ConnectedDeviceActivity.this.lanAddress =
                                inputMessage.getData().getString("internalIP");
                        return;
                    case 2:
                        // Unlike the receiver's Wi-Fi-off branch, code 2 also hides the fragment
                        // container and leaves the stored signal, SSID and BSSID untouched.
                        ConnectedDeviceActivity.this.viewPager.setVisibility(View.GONE);
                        ConnectedDeviceActivity.this.layoutConnectionLost.setVisibility(View.VISIBLE);
                        if (isMobileNetwork) {
                            ConnectedDeviceActivity.this.tvConnectionLost
                                    .setText(ConnectedDeviceActivity.this.getResources().getString(R.string.wifi_only));
                            Glide.with(appContext).load(R.drawable.img_4g).into(ConnectedDeviceActivity.this.imLostConect);
                            ConnectedDeviceActivity.this.txtLostConnect
                                    .setText(ConnectedDeviceActivity.this.getResources()
                                            .getString(R.string.this_feature_not_available_3g_4g));
                        } else {
                            Glide.with(appContext).load(R.drawable.img_wifi_lost).into(ConnectedDeviceActivity.this.imLostConect);
                            ConnectedDeviceActivity.this.txtLostConnect
                                    .setText(ConnectedDeviceActivity.this.getResources()
                                            .getString(R.string.please_connect_to_wifi));
                            ConnectedDeviceActivity.this.tvConnectionLost
                                    .setText(ConnectedDeviceActivity.this.getResources()
                                            .getString(R.string.connection_lost));
                        }
                        ConnectedDeviceActivity.this.tvConnectionLost.getPaint()
                                .setShader(
                                        new LinearGradient(0.0f, 0.0f,
                                                ConnectedDeviceActivity.this.tvConnectionLost.getPaint()
                                                        .measureText(ConnectedDeviceActivity.this.tvConnectionLost.getText().toString()),
                                                ConnectedDeviceActivity.this.tvConnectionLost.getTextSize(),
                                                new int[]{Color.parseColor("#00FFC2"), Color.parseColor("#00E0FF")},
                                                null, Shader.TileMode.CLAMP));
                        return;
                    case 3:
                        ConnectedDeviceActivity.this.viewPager.setVisibility(View.VISIBLE);
                        ConnectedDeviceActivity.this.layoutConnectionLost.setVisibility(View.GONE);
                        return;
                    case 4:
                        ConnectedDeviceActivity.this.signal =
                                inputMessage.getData().getString("Signal");
                        return;
                    case 5:
                        ConnectedDeviceActivity.this.bssid =
                                inputMessage.getData().getString("BSSID");
                        return;
                    case 6:
                        ConnectedDeviceActivity.this.ssid =
                                inputMessage.getData().getString("SSID");
                        // Code 6 always forwards the SSID to the fragment, even when it is null.
                        // Code 13 forwards it only when it is non-null.
                        WifiDeviceFragment.getInstance().setWifiName(ConnectedDeviceActivity.this.ssid);
                        return;
                    case 7:
                        ConnectedDeviceActivity.this.macAddress =
                                inputMessage.getData().getString("MAC");
                        ConnectedDeviceActivity.this.vendor =
                                inputMessage.getData().getString("Vendor");
                        return;
                    case 8:
                        ConnectedDeviceActivity.this.lanAddress =
                                inputMessage.getData().getString("LAN");
                        return;
                    case 9:
                        ConnectedDeviceActivity.this.wanAddress =
                                inputMessage.getData().getString("WAN");
                        return;
                    case 10:
                        // The "Host" extra is cast to HostInfo, so any other serializable type
                        // under that key throws ClassCastException here.
                        ConnectedDeviceActivity.this.hosts
                                .add((HostInfo) inputMessage.getData().getSerializable("Host"));
                        WifiDeviceFragment.getInstance().updateHosts(ConnectedDeviceActivity.this.hosts);
                        WifiDeviceFragment.getInstance().updateDeviceCount(ConnectedDeviceActivity.this.hosts.size());
                        return;
                    case 11:
                        ConnectedDeviceActivity.this.isScanning = true;
                        WifiDeviceFragment.getInstance()
                                .incrementProgress(inputMessage.getData().getInt("Progress"));
                        return;
                    case 12:
                        // Code 12 resets the list and fragment the way startScan does. It then
                        // waits 6000 ms and shows the loading-problem toast only if no progress
                        // arrived in the meantime. For example, a code 11 at 2 s sets isScanning
                        // true, so the check at 6 s stays silent.
                        ConnectedDeviceActivity.this.isScanning = false;
                        ConnectedDeviceActivity.this.timeoutHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!ConnectedDeviceActivity.this.isScanning) {
                                    ConnectedDeviceActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ConnectedDeviceActivity.this,
                                                    ConnectedDeviceActivity.this.getResources().getString(R.string.loading_problem_please),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }, 6000);
                        ConnectedDeviceActivity.this.hosts.clear();
                        WifiDeviceFragment.getInstance().showProgressBar();
                        WifiDeviceFragment.getInstance().resetProgress();
                        WifiDeviceFragment.getInstance().showLoadingDots();
                        return;
                    case 13:
                        ConnectedDeviceActivity.this.ssid = inputMessage.getData().getString("ssid");
                        if (ConnectedDeviceActivity.this.ssid != null) {
                            WifiDeviceFragment.getInstance().setWifiName(ConnectedDeviceActivity.this.ssid);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        };
        // The filter is only built here. The receiver is registered with it in onResume.
        this.stateFilter.addAction("android.net.wifi.STATE_CHANGE");
        // The fragment receives the same hosts list that the callbacks and handler modify.
        WifiDeviceFragment wifiDeviceFragment = new WifiDeviceFragment(this.hosts);
        showFragment(wifiDeviceFragment);
        // Delays the first scan by 3 s. This gives the background thread below time to set
        // hostScanner; startScan skips the scan task if it is still null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        }, 3000);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onRefreshClicked(ConnectedDeviceActivity.this, v);
            }
        });
        // HostScanner.create runs off the main thread, and its result is stored in hostScanner.
        // startScan starts no scan task while the field is still null.
        new Thread() {
            @Override
            public void run() {
                super.run();
                ConnectedDeviceActivity.this.hostScanner = HostScanner.create(ConnectedDeviceActivity.this);
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This keeps any broadcast still delivered from starting the service.
        this.isEnableGetHost = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isEnableGetHost = false;
        // Stops the service's signal loop while the activity is not visible.
        WifiIntentService.stopSignalLoop();
        // Pairs with the registerReceiver call in onResume. Each pause must follow a resume that
        // registered the receiver, or this call throws IllegalArgumentException.
        unregisterReceiver(this.wifiReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isEnableGetHost = true;
        // Re-arms the service start, so the first Wi-Fi broadcast after each resume can start
        // WifiIntentService again.
        serviceStartAllowed = true;
        registerReceiver(this.wifiReceiver, this.stateFilter);
    }

    /**
     * Replaces whatever is in the viewPager container. The commit is asynchronous, so the fragment
     * is not attached when this returns. A null fragment returns false and changes nothing.
     */
    private boolean showFragment(Fragment fragmentToShow) {
        if (fragmentToShow == null) {
            return false;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.viewPager, fragmentToShow);
        ft.commit();
        return true;
    }

    /**
     * Returns true when connected. It also records whether the connection is cellular in
     * isMobileNetwork.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // On API 29+ the active network's transports are checked in order: Wi-Fi, then
                // Ethernet, then cellular, and the first match sets the flag. No active network
                // gives null capabilities and returns false without touching isMobileNetwork. A
                // network with none of these transports falls through to the NetworkInfo check
                // below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                    if (capabilities == null) {
                        return false;
                    }
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        Log.i("TAG", "isNetworkAvailable: TRANSPORT_WIFI");
                        isMobileNetwork = false;
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        Log.i("TAG", "isNetworkAvailable: TRANSPORT_ETHERNET");
                        isMobileNetwork = false;
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        isMobileNetwork = true;
                        Log.i("TAG", "isNetworkAvailable: TRANSPORT_3G_4G_5G");
                        return true;
                    }
                }
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // On older devices, or for an unmatched transport, the network counts as mobile
                // only when the active network's type is TYPE_MOBILE. It counts as available only
                // when that network reports connected.
                isMobileNetwork = networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
                return networkInfo != null && networkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * Handler for the refresh button. With Wi-Fi on, it re-enables service starts and rescans.
     * Otherwise it shows a toast whose text depends on isMobileNetwork as last set by
     * isNetworkAvailable.
     */
    public static void onRefreshClicked(ConnectedDeviceActivity connectedDeviceActivity, View v) {
        // This runs before the Wi-Fi check, so nested scrolling is turned off even when only the
        // toast is shown.
        WifiDeviceFragment.getInstance().disableNestedScrolling();
        try {
            if (connectedDeviceActivity.wifiHelper.isWifiEnabled()) {
                connectedDeviceActivity.isEnableGetHost = true;
                connectedDeviceActivity.startScan();
                return;
            }
            Toast.makeText(connectedDeviceActivity, isMobileNetwork ? R.string.not_available_4g : R.string.not_connect_network, Toast.LENGTH_SHORT).show();
        } catch (WifiHelper.NetworkException e) {
        }
    }

    /**
     * The list and the fragment's progress UI are reset before any check, so the loading state
     * appears even when Wi-Fi is off or disconnected and no scan follows.
     */
    private void startScan() {
        this.isScanning = false;
        this.hosts.clear();
        WifiDeviceFragment.getInstance().showProgressBar();
        WifiDeviceFragment.getInstance().resetProgress();
        WifiDeviceFragment.getInstance().showLoadingDots();
        try {
            if (!this.wifiHelper.isWifiEnabled() || !this.wifiHelper.isWifiConnected()) {
                return;
            }
            try {
                // The progress maximum is the subnet host count from WifiHelper. If that count
                // cannot be read, a toast is shown and no scan starts.
                WifiDeviceFragment.getInstance().setProgressMax(this.wifiHelper.getHostCount());
            } catch (WifiHelper.NetworkException e) {
                ToastHelper.showToast(this, getResources().getString(R.string.failedSubnetHosts));
                return;
            }
            try {
                // The Wi-Fi IP address is requested as an Integer, the form HostScanTask takes as
                // its first argument.
                Integer wifiAddress = this.wifiHelper.getWifiIpAddress(Integer.class);
                if (this.hostScanner != null) {
                    // Task arguments, in order: Wi-Fi address, prefix length, thread count.
                    new HostScanTask(this, this.hostScanner)
                            .execute(new Integer[]{wifiAddress, Integer.valueOf(this.wifiHelper.getPrefixLength()),
                                    Integer.valueOf(DeviceUtils.getThreadCount(this))});
                }
            } catch (WifiHelper.NetworkException | UnknownHostException e) {
            }
        } catch (WifiHelper.WifiManagerException | WifiHelper.NetworkException e) {
            // Failing to reach the Wi-Fi manager, or to read its state, ends the scan attempt with
            // a toast.
            ToastHelper.showToast(this, getResources().getString(R.string.failedWifiManager));
        }
    }

    /**
     * Setting true makes the next Wi-Fi broadcast take the settings branch once and send
     * IsBackFromSetting=true to the service.
     */
    public void setBackFromSetting(boolean backFromSetting) {
        this.isBackFromSetting = backFromSetting;
    }
}
