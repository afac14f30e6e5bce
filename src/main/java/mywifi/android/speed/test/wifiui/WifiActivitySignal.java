/*
 * Hosts NetworkSignalFragment and drives it from the Wi-Fi state. A receiver registered between
 * onResume and onPause listens for Wi-Fi network state broadcasts and then either shows a
 * connection-lost panel or starts WifiIntentService, passing a Messenger. Results come back as
 * messages to messageHandler, whose arg1 codes store connection details in fields, switch the
 * panel and push signal and name to the fragment's static instance. The static canStartService
 * gate allows one service start per resume until the active network disappears. isNetworkAvailable
 * sets the static usingCellular flag that chooses the panel texts.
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

public class WifiActivitySignal extends BaseNativeAdActivity implements AppEventListener {

    /**
     * Written only by isNetworkAvailable. When true, the lost-connection panel says the feature
     * needs Wi-Fi instead of asking the user to reconnect.
     */
    public static boolean usingCellular;
    /**
     * Static, so every instance of this activity shares it. It is reset to true on each resume and
     * whenever a broadcast finds no active network, and set to false right after the service is
     * started.
     */
    private static boolean canStartService = true;

    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.viewPager)
    FrameLayout viewPager;
    @BindView(R.id.layout_connection_lost)
    RelativeLayout layoutConnectionLost;
    @BindView(R.id.tv_connection_lost)
    TextView tvConnectionLost;
    @BindView(R.id.img_lost_conection)
    ImageView imLostConect;
    @BindView(R.id.txt_lost_connect)
    TextView txtLostConnect;

    private WifiHelper wifiHelper;

    private String lanAddress;
    private String wanAddress;
    private String macAddress;
    private String vendor;
    private String bssid;
    private String ssid;
    private String signal;
    /**
     * Wrapped as synchronized. In this code every add runs on the main looper, through
     * onHostFound's post or message code 10, and code 12 clears the list.
     */
    private List<HostInfo> hosts = Collections.synchronizedList(new ArrayList<HostInfo>());
    private IntentFilter intentFilter = new IntentFilter();
    /**
     * Replaced in onCreate by the handler that decodes service messages; the replacement keeps the
     * main looper, so posts from onHostFound still run on the UI thread.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper());
    /**
     * Set through setBackFromSettings and used up by the next Wi-Fi broadcast, which resets it to
     * false.
     */
    private boolean backFromSettings = false;
    /**
     * True from onResume to onPause, and sent to the service as IsEnableGetHost.
     */
    private boolean isVisible = true;
    /**
     * Set true by onProgress and message code 11, and false by code 12.
     */
    private boolean scanning = false;

    private Handler timeoutHandler = new Handler();
    private Handler callbackHandler = new Handler();
    private HostScanner hostScanner;

    @Override
    public void onHostFound(HostInfo hostInfo, AtomicInteger numberOfHosts) {
       // Posting the add to messageHandler means the list changes on the main looper whatever
       // thread reports the host. Adds still queued when onPause runs are dropped.
       messageHandler.post(new Runnable() {
           @Override
           public final void run() {
               hosts.add(hostInfo);
           }
       });
    }

    @Override
    public void onWanAddress(String wanAddress) {

    }

    @Override
    public void onScanFinished(boolean success) {
    }

    @Override
    public void onProgress(int progress) {
        // Any progress report marks a scan as running; only message code 12 resets it.
        scanning = true;
    }

    @Override
    protected int getAdLayoutId() {
        return R.layout.activity_network_signal;
    }

    @Override
    public <T extends Throwable> void onError(T t) {
    }

    /**
     * Raises the flag that networkReceiver reads; the next broadcast uses it up.
     */
    public void setBackFromSettings(boolean backFromSettings) {
        this.backFromSettings = backFromSettings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the title bar and makes the window full screen; both must be
        // set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(getAdLayoutId());
        // Must come after setContentView, because the @BindView ids are looked up in the content
        // view.
        ButterKnife.bind(this);

        findViewById(R.id.img_remove_ads).setOnClickListener(v -> {
            startActivity(new Intent(WifiActivitySignal.this, AdsRemovedActivity.class));
        });

        Context appContext = getApplicationContext();

        // Created here, before onResume registers the receiver, because networkReceiver calls
        // wifiHelper.isWifiEnabled.
        this.wifiHelper = new WifiHelper(appContext);

        // The signal fragment fills the viewPager container; message codes 4, 6 and 13 reach it
        // through NetworkSignalFragment.getInstance().
        showFragment(new NetworkSignalFragment());

        this.imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Receives the results that WifiIntentService reports through the messenger
        this.messageHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // arg1 selects the kind of result, and the data Bundle carries the value under a
                // fixed key. Codes without a case are ignored.
                switch (msg.arg1) {
                    // Codes 1 and 8 both set lanAddress, from the keys internalIP and LAN;
                    // whichever arrives last is kept.
                    case 1:
                        Bundle bundle = msg.getData();
                        lanAddress = bundle.getString("internalIP");
                        break;
                    // Code 2 builds the same connection-lost panel the receiver shows when Wi-Fi
                    // is disabled, with texts chosen by usingCellular.
                    case 2:
                        viewPager.setVisibility(View.GONE);
                        layoutConnectionLost.setVisibility(View.VISIBLE);
                        if (usingCellular) {
                            tvConnectionLost.setText(getResources().getString(R.string.wifi_only));
                            Glide.with(appContext).load(R.drawable.img_4g).into(imLostConect);
                            txtLostConnect.setText(getResources().getString(R.string.this_feature_not_available_3g_4g));
                        } else {
                            Glide.with(appContext).load(R.drawable.img_wifi_lost).into(imLostConect);
                            txtLostConnect.setText(getResources().getString(R.string.please_connect_to_wifi));
                            tvConnectionLost.setText(getResources().getString(R.string.connection_lost));
                        }
                        // The gradient runs from (0, 0) to (text width, text size). For a title
                        // 300 px wide at a 48 px text size it spans (0,0) to (300,48), blending
                        // the first color into the second, and CLAMP keeps the end colors beyond
                        // that span. Measuring after setText makes it fit the text just set.
                        Shader textShader = new LinearGradient(0, 0, tvConnectionLost.getPaint().measureText(tvConnectionLost.getText().toString()), tvConnectionLost.getTextSize(), new int[]{Color.parseColor("#00FFC2"), Color.parseColor("#00E0FF")}, null, Shader.TileMode.CLAMP);
                        tvConnectionLost.getPaint().setShader(textShader);
                        break;
                    // Code 3 undoes code 2: the content is shown again and the panel hidden.
                    case 3:
                        viewPager.setVisibility(View.VISIBLE);
                        layoutConnectionLost.setVisibility(View.GONE);
                        break;
                    case 4:
                        Bundle bundle4 = msg.getData();
                        signal = bundle4.getString("Signal");
                        // Precondition: the fragment shown in onCreate has already been created,
                        // because the result of getInstance is used directly.
                        NetworkSignalFragment.getInstance().updateSignalSpeed(signal);
                        break;
                    case 5:
                        Bundle bundle5 = msg.getData();
                        bssid = bundle5.getString("BSSID");
                        break;
                    case 6:
                        Bundle bundle6 = msg.getData();
                        ssid = bundle6.getString("SSID");
                        NetworkSignalFragment.getInstance().setWifiName(ssid);
                        break;
                    // Code 7 carries two values in one bundle, MAC and Vendor.
                    case 7:
                        Bundle bundle7 = msg.getData();
                        macAddress = bundle7.getString("MAC");
                        vendor = bundle7.getString("Vendor");
                        break;
                    case 8:
                        Bundle bundle8 = msg.getData();
                        lanAddress = bundle8.getString("LAN");
                        break;
                    case 9:
                        Bundle bundle9 = msg.getData();
                        wanAddress = bundle9.getString("WAN");
                        break;
                    // Code 10 adds a host sent as a Serializable under the key Host.
                    case 10:
                        Bundle bundle10 = msg.getData();
                        hosts.add((HostInfo) bundle10.getSerializable("Host"));
                        break;
                    case 11:
                        WifiActivitySignal.this.scanning = true;
                        break;
                    // Code 12 marks the scan as stopped and schedules a check 6 s later that tests
                    // whether scanning is still false. It clears the host list at once, not after
                    // that delay.
                    case 12:
                        WifiActivitySignal.this.scanning = false;
                        WifiActivitySignal.this.timeoutHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!WifiActivitySignal.this.scanning) {
                                    WifiActivitySignal.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            }
                        }, 6000);
                        hosts.clear();
                        break;
                    // Code 13 reads the lowercase key ssid and, unlike code 6, passes it to the
                    // fragment only when it is present.
                    case 13:
                        Bundle bundle13 = msg.getData();
                        ssid = bundle13.getString("ssid");
                        if (ssid != null) {
                            NetworkSignalFragment.getInstance().setWifiName(ssid);
                        }
                        break;
                }
            }
        };

        // This is the value of WifiManager.NETWORK_STATE_CHANGED_ACTION; its broadcasts carry the
        // networkInfo extra the receiver reads. The filter is registered in onResume.
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");

        Log.e("TAG", "onCreate: " + hosts);

        // HostScanner.create runs on a separate thread and assigns hostScanner when it finishes,
        // so the field can still be null right after onCreate returns.
        new Thread() {
            @Override
            public void run() {
                super.run();
                hostScanner = HostScanner.create(WifiActivitySignal.this);
            }
        }.start();
    }

    /**
     * Returns false for a null fragment; otherwise it replaces whatever occupies the viewPager
     * container. commit is asynchronous, so the fragment is attached on a later pass of the main
     * thread.
     */
    private boolean showFragment(Fragment fragment) {
        if (fragment == null) {
            return false;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.viewPager, fragment);
        transaction.commit();
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.isVisible = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
        // Drops the messages and host adds already queued at this moment; messages sent later are
        // still handled.
        messageHandler.removeCallbacksAndMessages(null);
        WifiIntentService.stopSignalLoop();
        // Must pair with the registerReceiver in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(this.networkReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // Each resume allows one new service start, even if one was started before the pause.
        canStartService = true;
        registerReceiver(this.networkReceiver, this.intentFilter);
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the networkInfo extra is ignored entirely.
            NetworkInfo info = intent.getParcelableExtra("networkInfo");
            if (info != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                // The result is unused; the call is made so that usingCellular is current before
                // the panel texts below read it.
                isNetworkAvailable(context);
                try {
                    boolean wifiEnabled = wifiHelper.isWifiEnabled();
                    // When the network is not connected or Wi-Fi is off, pending callbackHandler
                    // work is dropped and lanAddress is read again.
                    if (!(info.isConnected() && wifiEnabled)) {
                        callbackHandler.removeCallbacksAndMessages(null);
                        lanAddress = WifiHelper.getLanAddress();
                    }
                    // Wi-Fi is off: signal, ssid and bssid all become the wifiDisabled text and
                    // the lost panel is shown. Returning here leaves canStartService unchanged.
                    if (!wifiEnabled) {
                        signal = getResources().getString(R.string.wifiDisabled);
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
                        Shader textShader = new LinearGradient(0, 0, tvConnectionLost.getPaint().measureText(tvConnectionLost.getText().toString()), tvConnectionLost.getTextSize(), new int[]{Color.parseColor("#00FFC2"), Color.parseColor("#00E0FF")}, null, Shader.TileMode.CLAMP);
                        tvConnectionLost.getPaint().setShader(textShader);
                        return;
                    }
                    // Reached whenever Wi-Fi is enabled, whether or not it is connected yet.
                    viewPager.setVisibility(View.VISIBLE);
                    layoutConnectionLost.setVisibility(View.GONE);
                    // The flag is reset before the intent is built, so true is put for
                    // IsBackFromSetting directly. The first broadcast after settings bypasses the
                    // isVisible check.
                    if (backFromSettings) {
                        backFromSettings = false;
                        // With no active network nothing is started and the gate reopens, so a
                        // later broadcast can start the service once a network appears.
                        if (activeNetwork == null) {
                            canStartService = true;
                            return;
                        } else if (!canStartService) {
                            return;
                        } else {
                            Intent serviceIntent = new Intent(context, WifiIntentService.class);
                            serviceIntent.putExtra("NetworkInfo", info);
                            serviceIntent.putExtra("IsBackFromSetting", true);
                            serviceIntent.putExtra("IsEnableGetHost", isVisible);
                            // messageHandler is assigned at construction and again in onCreate, so
                            // this check passes in the code shown.
                            if (messageHandler != null) {
                                serviceIntent.putExtra("messenger", new Messenger(messageHandler));
                            }
                            startService(serviceIntent);
                        }
                    } else if (!isVisible) {
                        return;
                    } else {
                        if (activeNetwork == null) {
                            canStartService = true;
                            return;
                        } else if (!canStartService) {

                            return;
                        } else {
                            Intent serviceIntent = new Intent(context, WifiIntentService.class);
                            serviceIntent.putExtra("NetworkInfo", info);
                            // backFromSettings is always false on this branch, so false is put
                            // here.
                            serviceIntent.putExtra("IsBackFromSetting", backFromSettings);
                            serviceIntent.putExtra("IsEnableGetHost", isVisible);
                            if (messageHandler != null) {
                                serviceIntent.putExtra("messenger", new Messenger(messageHandler));
                            }
                            startService(serviceIntent);
                        }
                    }
                    // Reached only after startService, and closes the gate. For example, a resume
                    // followed by a broadcast starts the service, and further broadcasts stop at
                    // the canStartService check until no network is active or the activity resumes
                    // again.
                    canStartService = false;
                } catch (WifiHelper.NetworkException ignored) {

                }
            }
        }
    };

    /**
     * Returns true for an active usable network and, as a side effect, sets usingCellular: false
     * for Wi-Fi or Ethernet, true for cellular.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // From API 29 the transport is read from NetworkCapabilities. A network that has
                // none of the three transports falls through to the older NetworkInfo check, which
                // reads usingCellular from the network's type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                    // Null capabilities return false without touching usingCellular and skip the
                    // older check below.
                    if (networkCapabilities == null) {
                        return false;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        Log.i("TAG", "isNetworkAvailable: TRANSPORT_WIFI");
                        usingCellular = false;
                        return true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        Log.i("TAG", "isNetworkAvailable: TRANSPORT_ETHERNET");
                        usingCellular = false;
                        return true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        usingCellular = true;
                        Log.i("TAG", "isNetworkAvailable: TRANSPORT_3G_4G_5G");
                        return true;
                    }

                }
                // Also reached on API 29 and above when the network has none of the three
                // transports. For example, an active, connected mobile network sets usingCellular
                // to true and returns true, while no active network sets it to false and returns
                // false.
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                usingCellular = activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    return true;
                }

            }
        }
        return false;
    }
}
