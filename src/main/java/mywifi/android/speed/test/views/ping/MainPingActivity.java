/*
 * Shows live network quality by pinging a user-chosen host every two seconds and painting latency,
 * packet loss, stability, signal strength, network type and local and public IP addresses onto the
 * screen. A main-thread Handler reruns PingRunnable. Each tick reads connectivity and telephony
 * state, hands the actual ping to a single-thread executor, and renders whatever result that
 * thread last stored in the volatile lastPing field. Network type labels come from
 * DisplayInfoListener on Android R and later, or from readNetworkType, which is polled each tick
 * on older releases. onResume starts the loop and onPause stops it and saves a snapshot of the
 * shown texts; lifecycle methods also start or restart PingService according to the saved
 * "service" setting.
 */
package mywifi.android.speed.test.views.ping;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mywifi.android.speed.test.R;
import mywifi.android.speed.test.utils.AppPreferences;
import mywifi.android.speed.test.utils.NativeAdLoader;

public class MainPingActivity extends AppCompatActivity {
    /**
     * The single PingRunnable instance the handler reposts; removeCallbacks in onPause and in the
     * server dialog only cancels ticks because this same reference is used everywhere.
     */
    Runnable pingTask;
    TextView serverText;
    String serverAddress;
    /**
     * Mirrors the "service" preference (default true) and decides whether lifecycle methods start
     * or restart PingService.
     */
    boolean serviceEnabled;
    SharedPreferences settings;
    TextView signalText;
    TextView stabilityText;
    TelephonyManager telephonyManager;
    TextView networkTypeText;
    Intent serviceIntent;
    ConnectivityManager connectivityManager;
    /**
     * Set true at the start of each tick and cleared on disconnect or when no time could be read;
     * it gates whether the ping and statistics block runs.
     */
    boolean pinging;
    Button editServerButton;
    TextView globalIpText;
    Handler handler;
    TextView localIpText;
    /**
     * Written by DisplayInfoListener or readNetworkType and copied to the screen only on ticks
     * where the active network is mobile.
     */
    String networkType;
    TextView msText;
    TextView packetLossText;
    PermissionFragment permissionDialog;
    DisplayInfoListener displayInfoListener;
    TextView pingText;
    CheckBox monitorCheckBox;
    /**
     * Type label recorded at the last IP detection; starting as "-" makes the first connected tick
     * detect the addresses.
     */
    String lastNetworkType;
    /**
     * One background thread, so queued pings run one at a time in submission order.
     */
    ExecutorService executor;
    /**
     * Divisor of the loss percentage; it starts at 1 and is reset to 0 only right before an
     * increment, so it is at least 1 whenever it is divided by.
     */
    int pingCount;
    double lossCount;
    /**
     * Sentinels: -2 means no result yet, -1 a lost packet, 0 no readable time, and any other value
     * is milliseconds. The field is volatile because the executor thread writes it and the main
     * thread reads it.
     */
    volatile long lastPing;
    /**
     * Millisecond samples gathered since the last stability check; cleared after every tenth tick.
     */
    ArrayList<Long> pingHistory;

    public MainPingActivity() {
        lastNetworkType = "-";
        executor = Executors.newSingleThreadExecutor();
        pingCount = 1;
        lossCount = 0.0;
        pingHistory = new ArrayList(10);
        lastPing = -2L;
    }

    /**
     * Stores a label in networkType on display-info updates without touching any view; the next
     * ping tick puts it on screen.
     */
    class DisplayInfoListener extends PhoneStateListener {
        @Override
        public void onDisplayInfoChanged(final TelephonyDisplayInfo telephonyDisplayInfo) {
            super.onDisplayInfoChanged(telephonyDisplayInfo);
            // A non-zero override type takes precedence; an override value outside 2, 3 and 4
            // leaves the previous label in place because this switch has no default.
            if (telephonyDisplayInfo.getOverrideNetworkType() != 0) {
                switch (telephonyDisplayInfo.getOverrideNetworkType()) {
                    case 2: {
                        networkType = "5Ge/LTE A-Pro";
                        break;
                    }
                    case 3: {
                        networkType = "5G NR";
                        break;
                    }
                    case 4: {
                        networkType = "5G+";
                        break;
                    }
                }
            } else {
                // Same code-to-label table as readNetworkType; any code not listed becomes "Mobile
                // Data".
                switch (telephonyDisplayInfo.getNetworkType()) {
                    case 1: {
                        networkType = "2G GPRS";
                        break;
                    }
                    case 2: {
                        networkType = "2G EDGE";
                        break;
                    }
                    case 4: {
                        networkType = "3G CDMA";
                        break;
                    }
                    case 7: {
                        networkType = "3G CDMA 2000";
                        break;
                    }
                    case 8: {
                        networkType = "3G HSDPA";
                        break;
                    }
                    case 9: {
                        networkType = "3G HSUPA";
                        break;
                    }
                    case 10: {
                        networkType = "3G HSPA";
                        break;
                    }
                    case 16: {
                        networkType = "2G GSM";
                        break;
                    }
                    case 17: {
                        networkType = "3G SCDMA";
                        break;
                    }
                    case 3: {
                        networkType = "3G UMTS";
                        break;
                    }
                    case 13: {
                        networkType = "4G LTE";
                        break;
                    }
                    case 15: {
                        networkType = "3G HSPA+";
                        break;
                    }
                    case 5:
                    case 6:
                    case 12: {
                        networkType = "3G EVDO";
                        break;
                    }
                    default: {
                        networkType = "Mobile Data";
                        break;
                    }
                }
            }
        }
    }

    /**
     * Opens a dialog for typing a custom server; applying it restarts the ping loop and saves the
     * address under "server".
     */
    class EditServerClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            final View dialogView = getLayoutInflater().inflate(R.layout.serverdialog, null);
            final EditText editText = dialogView.findViewById(R.id.customserver);
            final AlertDialog.Builder builder = new AlertDialog.Builder(MainPingActivity.this);
            builder.setView(dialogView);

            builder.setCancelable(true);
            builder.create();
            final AlertDialog dialog = builder.show();
            // Width is 90% of the screen width, e.g. 1080 px gives 972 px, while the height the
            // dialog already had is kept.
            dialog.getWindow().setLayout(Resources.getSystem().getDisplayMetrics().widthPixels * 90 / 100, dialog.getWindow().getAttributes().height);
            editText.requestFocus();
            dialogView.findViewById(R.id.dialog_apply).setOnClickListener((View v) -> {
                // Removing the pending tick before posting keeps a single tick chain alive. The
                // posted tick runs after this click handler returns, so it already sees the new
                // address.
                handler.removeCallbacks(pingTask);
                handler.post(pingTask);
                // Empty input keeps the previous address, but the loop is still restarted and the
                // address saved again.
                if (editText.getText().length() > 0) {
                    serverAddress = editText.getText().toString();
                }
                serverText.setText(serverAddress);
                dialog.dismiss();
                settings.edit().putString("server", serverAddress).apply();
            });
            dialogView.findViewById(R.id.dialog_cancel).setOnClickListener((View v) -> dialog.dismiss());
        }
    }

    class ServiceCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
            // The branch is chosen from the stored serviceEnabled flag rather than the new checked
            // state isChecked. isChecked is stored afterwards, so the two only stay in step while
            // the box and the flag agree.
            if (serviceEnabled) {
                stopService(serviceIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                serviceIntent = new Intent(getApplicationContext(), PingService.class);
                serviceIntent.putExtra("active", true);
                startForegroundService(serviceIntent);
            } else {
                serviceIntent = new Intent(getApplicationContext(), PingService.class);
                serviceIntent.putExtra("active", true);
                startService(serviceIntent);
            }
            serviceEnabled = isChecked;
            // Persisted so onCreate restores both the box and the service on the next launch.
            settings.edit().putBoolean("service", serviceEnabled).apply();
        }
    }

    /**
     * One refresh tick. Whatever branch it takes, it ends by reposting itself after 2000 ms, so
     * the loop runs until onPause removes it.
     */
    class PingRunnable implements Runnable {
        @Override
        @SuppressLint({"SetTextI18n", "MissingPermission"})
        public void run() {
            // Resets to the smaller text size and hides the "ms" label; only a numeric result
            // below enlarges the text to 70sp and shows the label again.
            pingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 55f);
            msText.setVisibility(View.INVISIBLE);
            pinging = true;
            // With no active connected network, every field shows "-" and pinging is cleared, so
            // this tick neither pings nor updates statistics.
            if (connectivityManager.getActiveNetworkInfo() == null || !connectivityManager.getActiveNetworkInfo().isConnected()) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.lost));
                getWindow().setNavigationBarColor(getResources().getColor(R.color.lost));
                pingText.setText("Disconnected");
                pingText.setTextColor(getResources().getColor(R.color.lost2));
                networkTypeText.setText("-");
                localIpText.setText("-");
                globalIpText.setText("-");
                stabilityText.setText("-");
                packetLossText.setText("-");
                signalText.setText("-");
                pinging = false;
            } else {
                // Addresses are detected only when the shown type label differs from the one
                // recorded at the last detection. The label itself is updated later in this tick,
                // so a change of network is picked up on the following tick.
                if (!lastNetworkType.equals(networkTypeText.getText().toString())) {
                    localIpText.setText("Detecting");
                    globalIpText.setText("Detecting");
                    try {
                        // Walks every interface and address; each non-loopback address overwrites
                        // the text, so the last one enumerated is shown.
                        Iterator iterator = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
                        while (iterator.hasNext()) {
                            Iterator iterator1 = Collections.list(((NetworkInterface) iterator.next()).getInetAddresses()).iterator();
                            while (iterator1.hasNext()) {
                                InetAddress inetAddress = (InetAddress) iterator1.next();
                                if (!inetAddress.isLoopbackAddress()) {
                                    localIpText.setText(inetAddress.getHostAddress());
                                }
                            }
                        }
                    } catch (Exception e) {
                        localIpText.setText("unknown");
                    }
                    // The public address comes from an asynchronous GET through a new Volley
                    // queue; its callbacks later set the text, or "unknown" on error.
                    Volley.newRequestQueue(getApplicationContext()).add(new StringRequest(Request.Method.GET, "https://checkip.amazonaws.com/", new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String s) {
                            // Drops the final character of the response body, such as a trailing
                            // line break.
                            globalIpText.setText(s.substring(0, s.length() - 1));
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError t) {
                            globalIpText.setText("unknown");
                        }
                    }));
                    lastNetworkType = networkTypeText.getText().toString();
                }
                if (connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Below R the label is polled here; on R and later it relies on the listener
                    // registered in onCreate, so without one it keeps whatever networkType last
                    // held.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        readNetworkType(telephonyManager);
                    }
                    networkTypeText.setText(networkType);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        signalText.setText("Not Supported");
                        signalText.setTextColor(getResources().getColor(R.color.lost2));
                    } else {
                        // Level 3 or more shows High, 2 shows Normal, and anything lower shows
                        // Weak.
                        int level = telephonyManager.getSignalStrength().getLevel();
                        if (level >= 3) {
                            signalText.setText("High");
                            signalText.setTextColor(getResources().getColor(R.color.good));
                        } else if (level == 2) {
                            signalText.setText("Normal");
                            signalText.setTextColor(getResources().getColor(R.color.acceptable));
                        } else {
                            signalText.setText("Weak");
                            signalText.setTextColor(getResources().getColor(R.color.bad));
                        }
                    }
                } else {
                    networkTypeText.setText(connectivityManager.getActiveNetworkInfo().getTypeName());
                    // The RSSI is negated for the thresholds: -55 dBm gives 55 and "High", -70
                    // gives 70 and "Normal", -80 gives 80 and "Weak".
                    int rssi_new = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getRssi();
                    signalText.setText(String.valueOf(rssi_new));
                    int rssi = -rssi_new;
                    if (rssi < 60) {
                        signalText.setText("High " + rssi_new + "dBm");
                        signalText.setTextColor(getResources().getColor(R.color.good));
                    } else if (rssi < 75) {
                        signalText.setText("Normal " + rssi_new + "dBm");
                        signalText.setTextColor(getResources().getColor(R.color.acceptable));
                    } else {
                        signalText.setText("Weak " + rssi_new + "dBm");
                        signalText.setTextColor(getResources().getColor(R.color.bad));
                    }
                }
            }
            if (pinging) {
                executor.execute(() -> {
                    // The ping runs on the single background thread, so the value read just below
                    // is normally the one stored by an earlier tick rather than this one; -2 from
                    // the constructor shows "Connecting" until the first result lands.
                    // A reply under 1 ms counts as 1, since 0 means no time could be read.
                    double ms = pingHost(serverAddress);
                    lastPing = ms > 0 && ms < 1 ? 1 : Math.round(ms);
                });
                String pingLabel = String.valueOf(lastPing);
                // A lost packet adds to lossCount. If the label already says "Packet Lost", it is
                // animated instead, so each repeat is still visible.
                if (lastPing == -1L) {
                    if (pingText.getText().equals("Packet Lost")) {
                        pingText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomin_out));
                    } else {
                        pingText.setText("Packet Lost");
                    }
                    lossCount++;
                } else if (lastPing == 0L) {
                    if (pingText.getText().equals("No Response")) {
                        pingText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoomin_out));
                    } else {
                        pingText.setText("No Response");
                    }
                    stabilityText.setText("-");
                    packetLossText.setText("-");
                    pinging = false;
                } else if (lastPing == -2L) {
                    pingText.setText("Connecting");
                    stabilityText.setText("Analysing");
                    packetLossText.setText("Analysing");
                } else {
                    pingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 70f);
                    pingText.setText(pingLabel);
                    msText.setVisibility(View.VISIBLE);
                    // Only real millisecond values enter the stability sample.
                    pingHistory.add(lastPing);
                }
                // Latency up to 100 ms is good, 101–150 acceptable and above 150 bad; e.g. 120
                // paints the bars acceptable. The -2 sentinel also falls into the good branch,
                // while -1 and 0 use the lost colours.
                if (lastPing != -1L && lastPing != 0L) {
                    if (lastPing > 100L && lastPing <= 150L) {
                        getWindow().setStatusBarColor(getResources().getColor(R.color.acceptable));
                        getWindow().setNavigationBarColor(getResources().getColor(R.color.acceptable));
                        pingText.setTextColor(getResources().getColor(R.color.acceptable));
                    } else if (lastPing > 150L) {
                        getWindow().setStatusBarColor(getResources().getColor(R.color.bad));
                        getWindow().setNavigationBarColor(getResources().getColor(R.color.bad));
                        pingText.setTextColor(getResources().getColor(R.color.bad));
                    } else {
                        getWindow().setStatusBarColor(getResources().getColor(R.color.good));
                        getWindow().setNavigationBarColor(getResources().getColor(R.color.good));
                        pingText.setTextColor(getResources().getColor(R.color.good));
                    }
                } else {
                    getWindow().setStatusBarColor(getResources().getColor(R.color.lost));
                    getWindow().setNavigationBarColor(getResources().getColor(R.color.lost));
                    pingText.setTextColor(getResources().getColor(R.color.lost2));
                }
                // The "ms" label always follows the colour just chosen for the number.
                msText.setTextColor(pingText.getCurrentTextColor());
                // After a disconnect or no-response tick cleared the field to "-", it goes back to
                // a grey "Analysing" until the next stability check.
                if (stabilityText.getText().equals("-")) {
                    stabilityText.setText("Analysing");
                    stabilityText.setTextColor(Color.parseColor("#AAAAAA"));
                }
                if (lastPing != 0L) {
                    // Runs when pingCount is a multiple of ten. For example, samples 20, 25, 60
                    // and 22 have a minimum of 20; only 60 is more than 30 above it, so there is
                    // one spike and the result is "Stable".
                    if (pingCount % 10 == 0 && !pingHistory.isEmpty()) {
                        // Count samples that spike more than 30 ms above the best one
                        long minPing = Collections.min(pingHistory);
                        int spikes = 0;
                        for (int i = 0; i < pingHistory.size(); ++i) {
                            if (pingHistory.get(i)- minPing > 30L) {
                                ++spikes;
                            }
                        }
                        // Up to 1 spike is Stable, 2–3 Almost-Stable, 4–5 Spiking, and more is
                        // unStable.
                        if (spikes <= 1) {
                            stabilityText.setText("Stable");
                            stabilityText.setTextColor(getResources().getColor(R.color.good));
                        } else if (spikes <= 3) {
                            stabilityText.setText("Almost-Stable");
                            stabilityText.setTextColor(getResources().getColor(R.color.good));
                        } else if (spikes <= 5) {
                            stabilityText.setText("Spiking");
                            stabilityText.setTextColor(getResources().getColor(R.color.acceptable));
                        } else {
                            stabilityText.setText("unStable");
                            stabilityText.setTextColor(getResources().getColor(R.color.bad));
                        }
                        pingHistory.clear();
                    }
                    // Gives a percentage with one decimal: 3 losses over a pingCount of 40 gives
                    // round(3*10/40*100)=75, then 75/10 = 7.5%.
                    final double lossPercent = Math.round(lossCount * 10.0 / pingCount * 100.0) / 10.0;
                    packetLossText.setText(lossPercent + "%");
                    // Under 1% the number is replaced by "No Loss"; at most 4% is good, at most 8%
                    // acceptable, and anything above is bad.
                    if (lossPercent < 1.0) {
                        packetLossText.setTextColor(getResources().getColor(R.color.good));
                        packetLossText.setText("No Loss");
                    } else if (lossPercent <= 4.0) {
                        packetLossText.setTextColor(getResources().getColor(R.color.good));
                    } else if (lossPercent <= 8.0) {
                        packetLossText.setTextColor(getResources().getColor(R.color.acceptable));
                    } else {
                        packetLossText.setTextColor(getResources().getColor(R.color.bad));
                    }
                }
                // Before the counter would overflow, both counters reset; the increment below
                // brings pingCount back to 1, as after construction.
                if (pingCount == Integer.MAX_VALUE) {
                    pingCount = 0;
                    lossCount = 0.0;
                }
                ++pingCount;
            }
            handler.postDelayed(pingTask, 2000L);
        }
    }

    /**
     * Registers DisplayInfoListener when READ_PHONE_STATE is granted or the release is below Q.
     * The listener is kept in a field so onDestroy can unregister it. A SecurityException leaves
     * networkType unchanged; a missing permission sets "Not Allowed".
     */
    public void watchNetworkType(final TelephonyManager telephonyManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this.getApplicationContext(), "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            try {
                telephonyManager.listen(displayInfoListener = new DisplayInfoListener(), PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
                return;
            } catch (SecurityException ex) {
                return;
            }
        }
        this.networkType = "Not Allowed";
    }

    /**
     * Counts app opens for the rate dialog unless "rated" is set. The first call sets the target
     * to 3 and the count to 1; later calls add one until the count reaches the target, then leave
     * it there.
     */
    public void countAppOpen(final String str) {
        final SharedPreferences sharedPreferences = this.getSharedPreferences("RateDialog", Context.MODE_PRIVATE);
        final int showRateDialogAt = sharedPreferences.getInt("showRateDialogAt", 0);
        final int appOpenCount = sharedPreferences.getInt("appOpenCount", 0);
        if (!sharedPreferences.getBoolean("rated", false)) {
            if (showRateDialogAt == 0) {
                sharedPreferences.edit().putInt("showRateDialogAt", 3).putInt("appOpenCount", 1).apply();
            } else if (appOpenCount < showRateDialogAt) {
                sharedPreferences.edit().putInt("appOpenCount", appOpenCount + 1).apply();
            }
        }
    }

    /**
     * Polled on each mobile tick below R; it maps the current telephony network type code to the
     * same labels the listener uses, or "Not Allowed" without permission.
     */
    @SuppressLint("MissingPermission")
    public void readNetworkType(final TelephonyManager telephonyManager) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(this.getApplicationContext(), "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            switch (telephonyManager.getNetworkType()) {
                case 13: {
                    this.networkType = "4G LTE";
                    break;
                }
                case 15: {
                    this.networkType = "3G HSPA+";
                    break;
                }
                case 17: {
                    this.networkType = "3G SCDMA";
                    break;
                }
                case 9: {
                    this.networkType = "3G HSUPA";
                    break;
                }
                case 10: {
                    this.networkType = "3G HSPA";
                    break;
                }
                case 4: {
                    this.networkType = "3G CDMA";
                    break;
                }
                case 1: {
                    this.networkType = "2G GPRS";
                    break;
                }
                case 2: {
                    this.networkType = "2G EDGE";
                    break;
                }
                case 8: {
                    this.networkType = "3G HSDPA";
                    break;
                }
                case 7: {
                    this.networkType = "3G CDMA 2000";
                    break;
                }
                case 16: {
                    this.networkType = "2G GSM";
                    break;
                }
                default: {
                    this.networkType = "Mobile Data";
                    break;
                }
                case 5:
                case 6:
                case 12: {
                    this.networkType = "3G EVDO";
                    break;
                }
                case 3: {
                    this.networkType = "3G UMTS";
                    break;
                }
            }
        } else {
            this.networkType = "Not Allowed";
        }
    }

    /**
     * Reuses one PermissionFragment and skips showing it once the activity state is saved, since a
     * fragment transaction at that point throws.
     */
    public void showPermissionPrompt() {
        if (this.getSupportFragmentManager() != null) {
            if (this.permissionDialog == null) {
                this.permissionDialog = new PermissionFragment();
            }
            if (!this.getSupportFragmentManager().isStateSaved()) {
                this.permissionDialog.show(this.getSupportFragmentManager(), this.permissionDialog.getTag());
            }
        }
    }

    // Round-trip time in ms; -1 when the packet was lost, 0 when no time could be read
    public Double pingHost(final String str) {
        final StringBuilder sb = new StringBuilder();
        try {
            final String host = str.trim();
            // An empty host, one starting with "-" (which ping would read as an option) or one
            // containing whitespace is rejected as "no time" without running anything.
            if (host.isEmpty() || host.startsWith("-") || host.matches(".*\\s.*")) {
                return 0.0;
            }
            // Sends a single echo request with a one-second deadline, so each call takes about a
            // second at most.
            final Process process = Runtime.getRuntime().exec(new String[] {"/system/bin/ping", "-w", "1", "-c", "1", host});
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            process.waitFor();
            // Only exit code 1 counts as a lost packet; any other exit code goes on to parse the
            // output.
            if (process.exitValue() == 1) {
                return -1.0;
            }
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            bufferedReader.close();
            // The time is the text between "time=" and the first "ms" after it in the collected
            // output. If either is absent, substring or parseDouble throws and the catch returns 0.
            return Double.parseDouble(sb.substring(sb.indexOf("time=") + 5, sb.indexOf("ms", sb.indexOf("time="))));
        } catch (Exception ex) {
            return 0.0;
        }
    }

    /**
     * Binds views, restores settings and wires listeners. The handler, connectivity manager and
     * pingTask are created last, which works because onResume, the first poster of the task, runs
     * after onCreate.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_main_ping);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus ad) {
            }
        });
        new NativeAdLoader().loadNativeAd(this, (NativeAdView) findViewById(R.id.nativeAdViewBig));
        countAppOpen("https://play.google.com/store/apps/details?id=com.example.pingtools");
        this.settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
        this.serviceEnabled = this.settings.getBoolean("service", true);
        // On O and later the service is stopped and restarted in the foreground as active. Below O
        // only the intent is built here, and onResume starts it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && serviceEnabled) {
            this.serviceIntent = new Intent(this.getApplicationContext(), PingService.class);
            this.stopService(serviceIntent);
            this.serviceIntent.putExtra("active", true);
            this.startForegroundService(serviceIntent);
        } else if (this.serviceEnabled) {
            this.serviceIntent = new Intent(this.getApplicationContext(), PingService.class);
        }
        this.pingText = findViewById(R.id.ping);
        this.msText = findViewById(R.id.ms);
        this.networkTypeText = findViewById(R.id.type);
        this.localIpText = findViewById(R.id.ip);
        this.globalIpText = findViewById(R.id.globalip);
        this.serverText = findViewById(R.id.server);
        this.signalText = findViewById(R.id.signal);
        this.stabilityText = findViewById(R.id.stability);
        this.packetLossText = findViewById(R.id.packetloss);
        this.editServerButton = findViewById(R.id.editserver);
        this.monitorCheckBox = findViewById(R.id.pingmonitorservice);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // While the "RequestPermission" setting is on and READ_PHONE_STATE is missing, the prompt
        // appears 4 seconds after launch.
        if (this.settings.getBoolean("RequestPermission", true) && ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            (this.permissionDialog = new PermissionFragment()).setCancelable(true);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    showPermissionPrompt();
                }
            }, 4000L);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.watchNetworkType((TelephonyManager) this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
        }
        this.editServerButton.setOnClickListener(new EditServerClickListener());
        // An intent with the "change" action opens the server dialog right away.
        final String action = this.getIntent().getAction();
        if (action != null && action.equals("change")) {
            this.editServerButton.performClick();
        }
        // The box is checked before the listener is attached, so restoring the saved state does
        // not toggle the service.
        this.monitorCheckBox.setChecked(serviceEnabled);
        this.monitorCheckBox.setOnCheckedChangeListener(new ServiceCheckedChangeListener());
        serverAddress = this.settings.getString("server", "8.8.8.8");
        this.serverText.setText(serverAddress);
        this.handler = new Handler(Looper.getMainLooper());
        this.connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.telephonyManager = (TelephonyManager) this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        this.pingTask = new PingRunnable();
    }

    /**
     * Restarts the service marked inactive and passes the current server, unregisters the display
     * listener, and shuts the executor down so no new pings are queued.
     */
    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && serviceEnabled) {
            stopService(serviceIntent);
            serviceIntent.putExtra("active", false).putExtra("server", serverAddress);
            startForegroundService(serviceIntent);
        }
        this.serverText = null;
        if (displayInfoListener != null) {
            telephonyManager.listen(displayInfoListener, PhoneStateListener.LISTEN_NONE);
        }
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Stops the tick loop and saves the currently shown network, server, signal, loss and ping
     * texts through AppPreferences.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(pingTask);
        PingResult pingResult =new PingResult();
        pingResult.setConnectedTo(networkTypeText.getText().toString());
        pingResult.setServer(serverText.getText().toString());
        pingResult.setStrength(signalText.getText().toString());
        pingResult.setPacketLoss(packetLossText.getText().toString());
        pingResult.setPingValue(pingText.getText().toString());
        AppPreferences appPreferences=AppPreferences.getInstance(this);
        appPreferences.savePingValue(pingResult);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant for request code 0 closes the prompt if it is showing and turns off future
        // prompts.
        if (requestCode == 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (this.permissionDialog.isAdded()) {
                    this.permissionDialog.dismiss();
                }
                this.settings.edit().putBoolean("RequestPermission", false).apply();
        }
    }

    @Override
    public void onResume() {
        // Below API 26 the service is restarted as active here, as the counterpart of onStop.
        if (Build.VERSION.SDK_INT < 26 && this.serviceEnabled) {
            this.stopService(this.serviceIntent);
            this.serviceIntent.putExtra("active", true);
            this.startService(this.serviceIntent);
        }
        // Starts a tick chain on each resume; onPause removes it, so only one chain runs at a
        // time.
        this.handler.post(this.pingTask);
        super.onResume();
    }

    @Override
    public void onStop() {
        // Below API 26 the service is restarted marked inactive and is given the current server.
        if (Build.VERSION.SDK_INT < 26 && this.serviceEnabled) {
            this.stopService(this.serviceIntent);
            this.serviceIntent.putExtra("active", false).putExtra("server", this.serverAddress);
            this.startService(this.serviceIntent);
        }
        super.onStop();
    }
}
