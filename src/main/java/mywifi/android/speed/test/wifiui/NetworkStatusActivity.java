/*
 * Tracks the device's Wi-Fi state while this screen is in front and shows it through
 * NetworkStatusFragment. Between onResume and onPause a receiver listens for network state
 * broadcasts; when Wi-Fi is on and a network is active it starts WifiIntentService with a
 * Messenger around messageHandler. The service's replies arrive on the main thread, where the arg1
 * code picks which address, name or signal value to store and forward to the fragment, or whether
 * to show the connection-lost panel. serviceStartAllowed limits this to one service start until
 * the next resume or until the active network drops.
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
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import mywifi.android.speed.test.AdsRemovedActivity;
import mywifi.android.speed.test.BaseNativeAdActivity;
import mywifi.android.speed.test.R;
import mywifi.android.speed.test.listener.AppEventListener;
import mywifi.android.speed.test.network.HostInfo;
import mywifi.android.speed.test.network.WifiHelper;
import mywifi.android.speed.test.scanner.HostScanner;

public class NetworkStatusActivity extends BaseNativeAdActivity implements AppEventListener {

    /**
     * Latest value received for each item; each is stored here and then pushed to the fragment.
     */
    private String lanAddress, wanAddress, ssid, bssid, signalStrength, macAddress, vendor;
    private WifiHelper wifiHelper;

    @BindView(R.id.viewPager) FrameLayout viewPager;
    @BindView(R.id.img_back) ImageView imgBack;
    @BindView(R.id.img_lost_conection) ImageView imLostConect;
    @BindView(R.id.layout_connection_lost) RelativeLayout layoutConnectionLost;
    @BindView(R.id.tv_connection_lost) TextView tvConnectionLost;
    @BindView(R.id.txt_lost_connect) TextView txtLostConnect;



    /**
     * Filled by onHostFound and message code 10, emptied by message code 12.
     */
    private List<HostInfo> hosts = Collections.synchronizedList(new ArrayList<HostInfo>());

    /**
     * The action is added in onCreate, and onResume registers networkReceiver with this filter.
     */
    private IntentFilter intentFilter = new IntentFilter();
    /**
     * Set through setBackFromSettings; the receiver reads it and resets it before starting the
     * service.
     */
    private boolean backFromSettings = false;
    /**
     * False after onPause or onDestroy; the ordinary service-start path does nothing while it is
     * false, and its value is passed to the service as "IsEnableGetHost".
     */
    private boolean active = true;
    /**
     * Static, so shared by every instance of this activity; onResume and a missing active network
     * set it true, and each service start sets it false.
     */
    private static boolean serviceStartAllowed = true;
    /**
     * Raised by onProgress and message code 11, lowered by message code 12.
     */
    private boolean scanInProgress = false;
    private Handler timeoutHandler = new Handler();

    @Override
    protected int getAdLayoutId() {
        return R.layout.activity_network_status;
    }

    public void setBackFromSettings(boolean backFromSettings) {
        this.backFromSettings = backFromSettings;
    }

    @Override
    public void onProgress(int progress) {
        scanInProgress = true;
    }

    @Override
    public void onScanFinished(boolean complete) {
    }

    @Override
    public void onWanAddress(String wan) {
        wanAddress = wan;
        // The WAN address can also arrive as message code 9; both paths store and forward it the
        // same way.
        NetworkStatusFragment.getInstance().setWan(wanAddress);
    }
    @Override
    public void onHostFound(HostInfo hostInfo, AtomicInteger numberOfHosts) {
        // The host is added on the main thread by posting to messageHandler, whichever handler the
        // field holds at call time.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                hosts.add(hostInfo);
            }
        });

    }

    @Override
    public <T extends Throwable> void onError(T e) {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView adds content, which is why it
        // comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(getAdLayoutId());
        ButterKnife.bind(this);
        findViewById(R.id.img_remove_ads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NetworkStatusActivity.this, AdsRemovedActivity.class));
            }
        });
        Context context = getApplicationContext();
        wifiHelper = new WifiHelper(context);
        // The handler cases and the receiver reach this fragment through
        // NetworkStatusFragment.getInstance() to push values.
        showFragment(new NetworkStatusFragment());

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }});
        // Receives the results that WifiIntentService sends back through the messenger.
        messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.arg1) {
                    // Hides the fragment and shows the lost-connection panel, using the 4G image
                    // and Wi-Fi-only text when usingCellular is set and the lost-Wi-Fi image
                    // otherwise.
                    case 2:
                        viewPager.setVisibility(View.GONE);
                        layoutConnectionLost.setVisibility(View.VISIBLE);

                        if (usingCellular) {
                            tvConnectionLost.setText(getResources().getString(R.string.wifi_only));
                            Glide.with(context).load(R.drawable.img_4g).into(imLostConect);
                            txtLostConnect.setText(getResources().getString(R.string.this_feature_not_available_3g_4g));
                        } else {
                            Glide.with(context).load(R.drawable.img_wifi_lost).into(imLostConect);
                            txtLostConnect.setText(getResources().getString(R.string.please_connect_to_wifi));
                            tvConnectionLost.setText(getResources().getString(R.string.connection_lost));
                        }
                        // The gradient runs from the origin to the measured text width and text
                        // height, so its two colors span the current label; it is built after
                        // setText because the width depends on the text.
                        TextPaint paint = tvConnectionLost.getPaint();
                        float width = paint.measureText(tvConnectionLost.getText().toString());

                        Shader textShader = new LinearGradient(0, 0, width, tvConnectionLost.getTextSize(),
                                new int[]{
                                        Color.parseColor("#00FFC2"),
                                        Color.parseColor("#00E0FF"),
                                }, null, Shader.TileMode.CLAMP);
                        tvConnectionLost.getPaint().setShader(textShader);
                        break;
                    // Codes 1 and 8 both update the LAN address but read different keys,
                    // "internalIP" and "LAN".
                    case 1: {
                        Bundle bundle = msg.getData();
                        lanAddress = bundle.getString("internalIP");
                        NetworkStatusFragment.getInstance().setLan(lanAddress);
                        break;
                    }
                    case 8: {
                        Bundle bundle = msg.getData();
                        lanAddress = bundle.getString("LAN");
                        NetworkStatusFragment.getInstance().setLan(lanAddress);
                        break;
                    }
                    case 9: {
                        Bundle bundle = msg.getData();
                        wanAddress = bundle.getString("WAN");
                        NetworkStatusFragment.getInstance().setWan(wanAddress);
                        break;
                    }
                    case 6: {
                        Bundle bundle = msg.getData();
                        ssid = bundle.getString("SSID");
                        NetworkStatusFragment.getInstance().setSsid(ssid);

                        break;
                    }
                    case 5: {
                        Bundle bundle = msg.getData();
                        bssid = bundle.getString("BSSID");
                        NetworkStatusFragment.getInstance().setBssid(bssid);

                        break;
                    }
                    case 4: {
                        Bundle bundle = msg.getData();
                        signalStrength = bundle.getString("Signal");
                        NetworkStatusFragment.getInstance().setSignal(signalStrength);

                        break;
                    }
                    case 7: {
                        Bundle bundle = msg.getData();
                        macAddress = bundle.getString("MAC");
                        vendor = bundle.getString("Vendor");

                        NetworkStatusFragment.getInstance().setMac(macAddress);
                        NetworkStatusFragment.getInstance().setVendor(vendor);

                        break;
                    }
                    // Bundle.getSerializable returns null for a missing "Host" entry, so that case
                    // adds null.
                    case 10: {
                        Bundle bundle = msg.getData();
                        hosts.add((HostInfo) bundle.getSerializable("Host"));
                        break;
                    }
                    case 11: {
                        scanInProgress = true;
                        break;
                    }
                    // Marks the scan finished, schedules a check of scanInProgress 6 s later, and
                    // empties the host list at once.
                    case 12: {
                        scanInProgress = false;

                        timeoutHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!scanInProgress) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            }
                        }, 6000);

                        hosts.clear();

                        break;
                    }
                    case 3: {
                        viewPager.setVisibility(View.VISIBLE);
                        layoutConnectionLost.setVisibility(View.GONE);
                        break;
                    }
                    // Unlike code 6 this reads the lowercase "ssid" key and leaves the fragment
                    // unchanged when it is null, though the field is still overwritten.
                    case 13:{
                        Bundle bundle = msg.getData();
                        ssid=bundle.getString("ssid");
                        if (ssid!=null){
                            NetworkStatusFragment.getInstance().setSsid(ssid);
                        }
                    }
                    default:
                        break;
                }
            }
        };

        // Only Wi-Fi network-state changes reach networkReceiver.
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        Log.e("TAG", "onCreate: " + hosts);
        // HostScanner.create is called off the main thread with this activity passed in, and its
        // result is kept in scanner.
        new Thread() {
            @Override
            public void run() {
                super.run();
                scanner = HostScanner.create(NetworkStatusActivity.this);
            }
        }.start();
    }

    private HostScanner scanner;

    /**
     * Static and written by isNetworkAvailable, then read by the lost-connection branches to
     * choose between the Wi-Fi-only and the connection-lost texts.
     */
    public static boolean usingCellular;
    // Also records in usingCellular whether the active connection is a cellular one.
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // On Android 10 and later the transport of the active network decides: Wi-Fi or
                // Ethernet clears the flag, cellular sets it, and missing capabilities return
                // false without touching it. Any other transport falls through to the NetworkInfo
                // check below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Network activeNetwork = cm.getActiveNetwork();
                    NetworkCapabilities activeNetworkCapabilities = cm.getNetworkCapabilities(activeNetwork);
                    if (activeNetworkCapabilities == null) {
                        return false;
                    } else if (activeNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        usingCellular=false;
                        Log.i("TAG", "isNetworkAvailable: TRANSPORT_WIFI");
                        return true;
                    } else if (activeNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        usingCellular=false;
                        Log.i("TAG", "isNetworkAvailable: TRANSPORT_ETHERNET");
                        return true;
                    } else if (activeNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        usingCellular = true;
                        Log.i("TAG", "isNetworkAvailable: TRANSPORT_3G_4G_5G");
                        return true;
                    }
                }
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // On older releases, or for other transports, the flag is true only for a
                // TYPE_MOBILE active network, and availability means that network reports
                // connected.
                usingCellular = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
                if (activeNetwork != null) {
                    if (activeNetwork.isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        active = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Together with onResume this keeps networkReceiver registered only while the activity is
        // in front; the signal loop in WifiIntentService is also stopped here.
        active = false;
        WifiIntentService.stopSignalLoop();
        unregisterReceiver(networkReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        active = true;
        // Reopens the gate so the first qualifying broadcast after returning starts the service
        // again.
        serviceStartAllowed = true;
        registerReceiver(networkReceiver, intentFilter);
    }


    private Handler delayHandler = new Handler();
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // Only broadcasts that carry a NetworkInfo extra are handled.
            final NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                // The return value is ignored; the call is made for its effect on usingCellular,
                // which the disabled-Wi-Fi branch reads below.
                isNetworkAvailable(context);
                try {
                    boolean wifi = wifiHelper.isWifiEnabled();
                    // When the network is down or Wi-Fi is off, pending delayHandler callbacks are
                    // dropped and the LAN address is read again from WifiHelper and shown.
                    if (!networkInfo.isConnected() || !wifi) {
                        delayHandler.removeCallbacksAndMessages(null);
                        lanAddress = WifiHelper.getLanAddress();
                        NetworkStatusFragment.getInstance().setLan(lanAddress);
                    }
                    // With Wi-Fi off, the cached signal, SSID and BSSID become the disabled string
                    // and the lost-connection panel is shown, as in message code 2.
                    if (!wifi) {
                        signalStrength = getResources().getString(R.string.wifiDisabled);
                        ssid = getResources().getString(R.string.wifiDisabled);
                        bssid = getResources().getString(R.string.wifiDisabled);
                        viewPager.setVisibility(View.GONE);
                        layoutConnectionLost.setVisibility(View.VISIBLE);
                        if (usingCellular) {
                            tvConnectionLost.setText(getResources().getString(R.string.wifi_only));
                            Glide.with(context).load(R.drawable.img_4g).into(imLostConect);
                            txtLostConnect.setText(getResources().getString(R.string.this_feature_not_available_3g_4g));
                        } else {
                            Glide.with(context).load(R.drawable.img_wifi_lost).into(imLostConect);
                            txtLostConnect.setText(getResources().getString(R.string.please_connect_to_wifi));
                            tvConnectionLost.setText(getResources().getString(R.string.connection_lost));
                        }
                        TextPaint paint = tvConnectionLost.getPaint();
                        float width = paint.measureText(tvConnectionLost.getText().toString());
                        Shader textShader = new LinearGradient(0, 0, width, tvConnectionLost.getTextSize(),
                                new int[]{
                                        Color.parseColor("#00FFC2"),
                                        Color.parseColor("#00E0FF"),
                                }, null, Shader.TileMode.CLAMP);
                        tvConnectionLost.getPaint().setShader(textShader);
                    } else {
                        Intent serviceIntent;
                        viewPager.setVisibility(View.VISIBLE);
                        layoutConnectionLost.setVisibility(View.GONE);
                        if (backFromSettings) {
                            // Reset before the extras are written, so "IsBackFromSetting" is
                            // put as a plain true on this path.
                            backFromSettings = false;
                            // With no active network the service is not started, and the gate is
                            // reopened so a later broadcast with a network can start it.
                            if (activeNetwork == null) {
                                serviceStartAllowed = true;
                                return;
                            }

                            if (!serviceStartAllowed) return;

                            serviceIntent = new Intent(context, WifiIntentService.class);
                            serviceIntent.putExtra("NetworkInfo", networkInfo);
                            serviceIntent.putExtra("IsBackFromSetting", true);
                            serviceIntent.putExtra("IsEnableGetHost", active);
                            if (messageHandler != null) {
                                serviceIntent.putExtra("messenger", new Messenger(messageHandler));
                            }
                            startService(serviceIntent);
                        } else {
                            // Without a pending return from settings, nothing starts while the
                            // activity is paused.
                            if (!active) return;

                            if (activeNetwork == null) {
                                serviceStartAllowed = true;
                                return;
                            }

                            if (!serviceStartAllowed) return;

                            serviceIntent = new Intent(context, WifiIntentService.class);
                            serviceIntent.putExtra("NetworkInfo", networkInfo);
                            // backFromSettings is always false on this branch, so the extra is
                            // false.
                            serviceIntent.putExtra("IsBackFromSetting", backFromSettings);
                            serviceIntent.putExtra("IsEnableGetHost", active);
                            if (messageHandler != null) {
                                serviceIntent.putExtra("messenger", new Messenger(messageHandler));
                            }
                            startService(serviceIntent);
                        }

                        // Reached only after one of the two startService calls; closing the gate
                        // stops repeated broadcasts from starting the service again until onResume
                        // or a missing active network reopens it.
                        serviceStartAllowed = false;
                    }
                } catch (WifiHelper.NetworkException e) {
                }
            }
        }
    };

    /**
     * Holds a plain main-looper handler until onCreate replaces it with the one that handles
     * service messages.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper());

    /**
     * Replaces whatever the viewPager container holds with the given fragment and returns false
     * only for null; commit schedules the change rather than running it at once.
     */
    private boolean showFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.viewPager, fragment);
            transaction.commit();
            return true;
        } else {
            return false;
        }
    }
}
