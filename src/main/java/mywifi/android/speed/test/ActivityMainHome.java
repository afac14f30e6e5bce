/*
 * Home dashboard: onCreate inflates the layout, starts a native ad load and binds each tile to its
 * screen. Every tile except remove-ads opens through InterstitialAdManager, which is initialised
 * with this activity right before each showInterstitialThenStart call. onStart reruns
 * showLastResult and showPingStatus each time the screen becomes visible. Those cards then show
 * the newest speed result from the database and the ping result kept in AppPreferences. Back is
 * sent to ExitActivity through the same ad path instead of closing the screen.
 */
package mywifi.android.speed.test;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.nativead.NativeAdView;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

import mywifi.android.speed.test.ApiData.manager.DataManager;
import mywifi.android.speed.test.utils.AppPreferences;
import mywifi.android.speed.test.utils.InterstitialAdManager;
import mywifi.android.speed.test.utils.NativeAdLoader;
import mywifi.android.speed.test.utils.RemoteAds;
import mywifi.android.speed.test.database.SpeedResult;
import mywifi.android.speed.test.views.ActivitySettings;
import mywifi.android.speed.test.views.ping.MainPingActivity;
import mywifi.android.speed.test.views.ping.PingResult;
import mywifi.android.speed.test.views.ping.dns.ActivityDnsServers;
import mywifi.android.speed.test.views.ping.dnslookup.dnslookup;
import mywifi.android.speed.test.views.ping.games.games;
import mywifi.android.speed.test.views.ping.locations.geolocation;
import mywifi.android.speed.test.views.ping.terminal.advanced;
import mywifi.android.speed.test.wifiui.ConnectedDeviceActivity;
import mywifi.android.speed.test.wifiui.NetworkStatusActivity;
import mywifi.android.speed.test.wifiui.WifiActivitySignal;

public class ActivityMainHome extends AppCompatActivity {

    /**
     * Fills the last-result card from the newest stored speed test, or hides the card when there
     * is none. Speeds keep at most two decimals and sit above a "mb/s" line: a download of 12.3456
     * is shown as "12.35" and a value of 5.0 as "5".
     */
    void showLastResult(){
        // The list is reversed in place so index 0 is the last row getAll returned; this is the
        // newest result only if getAll returns rows oldest first.
        List<SpeedResult> resultList = DataManager.query().getDatabase().resultDao().getAll();
        Collections.reverse(resultList);
        TextView wifiName = findViewById(R.id.txt_name_wifi);
        TextView testTime = findViewById(R.id.textViewLastTestTime);
        TextView download = findViewById(R.id.txt_download);
        TextView upload = findViewById(R.id.txt_upload);
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        // Visibility is set on every call, so a card shown earlier is hidden again if the list is
        // empty by the next onStart.
        if (resultList.size() > 0) {
            SpeedResult lastResult = resultList.get(0);
            Log.i("RESULT", "initLastResult: " + lastResult.toString());
            // Only the network part of the stored "network-privateIp-publicIp" name is shown,
            // hyphens in the network name included; a name with no hyphen is shown whole.
            wifiName.setText(lastResult.getName().split(CompleteActivity.NAME_PARTS)[0]);
            testTime.setText(lastResult.getTime());
            upload.setText(decimalFormat.format(lastResult.getUpload())+"\nmb/s");
            download.setText(decimalFormat.format(lastResult.getDownload())+"\nmb/s");
            findViewById(R.id.layoutLastResult).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layoutLastResult).setVisibility(View.GONE);
        }


    }
    /**
     * Switches between two ping entries. With a stored PingResult the toolkit card shows its
     * fields and the plain ping button is hidden; with none, the reverse.
     */
    void showPingStatus(){

        TextView connectedTo = findViewById(R.id.textViewPingConnected);
        TextView server = findViewById(R.id.textViewPingServer);
        TextView strength = findViewById(R.id.textViewPingSignal);
        TextView packetLoss = findViewById(R.id.textViewPacketLoss);
        TextView ping = findViewById(R.id.textViewPingValue);
        // The value is read through the AppPreferences singleton on each call, and only a null
        // result shows the plain ping entry.
        PingResult pingResult = AppPreferences.getInstance(ActivityMainHome.this).getPingValue();
        if(pingResult != null) {
            connectedTo.setText(pingResult.getConnectedTo());
            server.setText(pingResult.getServer());
            strength.setText(pingResult.getStrength());
            packetLoss.setText(pingResult.getPacketLoss());
            // A ping value of 24 is shown as "PING 24 MS".
            ping.setText("PING " + pingResult.getPingValue() + " MS");
            findViewById(R.id.constraintLayoutPingToolKit).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayoutPing).setVisibility(View.GONE);
        } else {
            findViewById(R.id.constraintLayoutPingToolKit).setVisibility(View.GONE);
            findViewById(R.id.linearLayoutPing).setVisibility(View.VISIBLE);
        }

    }
    /**
     * Back opens ExitActivity after an interstitial instead of calling super, so this method
     * itself never finishes the dashboard.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ActivityMainHome.this, ExitActivity.class);


        // Start the added activity with an ad
        InterstitialAdManager.getInstance().init(ActivityMainHome.this);
        // init is repeated before every showInterstitialThenStart call in this class, here and in
        // each tile handler; when adding a tile, keep the two calls together and in this order.
        InterstitialAdManager.getInstance().showInterstitialThenStart(this, intent);
        // Instead of super.onBackPressed()
    }

    /**
     * Only inflation, the ad load and click wiring happen here; the card contents are filled in
     * onStart so they are refreshed on every return.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_dashboard);

        NativeAdView adView = findViewById(R.id.nativeAdViewBig);
        // The loader receives the activity and the target view, and a new load starts each time
        // onCreate runs, for example when a configuration change recreates the activity.
        new NativeAdLoader().loadNativeAd(ActivityMainHome.this, adView);

        // The remove-ads button is the only control here that starts its screen directly, without
        // the interstitial step.
        findViewById(R.id.imageViewRemoveAds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityMainHome.this, AdsRemovedActivity.class));
            }
        });

        // Tapping the last-result card opens the same MainActivity as the speed-test tile below.
        findViewById(R.id.layoutLastResult).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMainHome.this, MainActivity.class);


                // Start the added activity with an ad
                InterstitialAdManager.getInstance().init(ActivityMainHome.this);
                InterstitialAdManager.getInstance().showInterstitialThenStart(ActivityMainHome.this, intent);
            }
        });




        // Each tile below follows one pattern: build an explicit intent for its screen, then init
        // the manager and let it show an interstitial before starting that intent.
        findViewById(R.id.linearLayoutWifiDetector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMainHome.this, ConnectedDeviceActivity.class);


                // Start the added activity with an ad
                InterstitialAdManager.getInstance().init(ActivityMainHome.this);
                InterstitialAdManager.getInstance().showInterstitialThenStart(ActivityMainHome.this, intent);
            }
        });

        findViewById(R.id.linearLayoutSignalStrength).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMainHome.this, WifiActivitySignal.class);


                // Start the added activity with an ad
                InterstitialAdManager.getInstance().init(ActivityMainHome.this);
                InterstitialAdManager.getInstance().showInterstitialThenStart(ActivityMainHome.this, intent);
            }
        });

        findViewById(R.id.linearLayoutNetworkStatus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMainHome.this, NetworkStatusActivity.class);


                // Start the added activity with an ad
                InterstitialAdManager.getInstance().init(ActivityMainHome.this);
                InterstitialAdManager.getInstance().showInterstitialThenStart(ActivityMainHome.this, intent);
            }
        });

        findViewById(R.id.linearLayoutWifiSpeedTest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMainHome.this, MainActivity.class);


                // Start the added activity with an ad
                InterstitialAdManager.getInstance().init(ActivityMainHome.this);
                InterstitialAdManager.getInstance().showInterstitialThenStart(ActivityMainHome.this, intent);
            }
        });

        findViewById(R.id.linearLayoutSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMainHome.this, ActivitySettings.class);


                // Start the added activity with an ad
                InterstitialAdManager.getInstance().init(ActivityMainHome.this);
                InterstitialAdManager.getInstance().showInterstitialThenStart(ActivityMainHome.this, intent);
            }
        });

        // Both ping entries open MainPingActivity. showPingStatus makes exactly one of them
        // visible, so only one can be tapped at a time.
        findViewById(R.id.constraintLayoutPingToolKit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMainHome.this, MainPingActivity.class);


                // Start the added activity with an ad
                InterstitialAdManager.getInstance().init(ActivityMainHome.this);
                InterstitialAdManager.getInstance().showInterstitialThenStart(ActivityMainHome.this, intent);
            }
        });

        findViewById(R.id.linearLayoutPing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMainHome.this, MainPingActivity.class);


                // Start the added activity with an ad
                InterstitialAdManager.getInstance().init(ActivityMainHome.this);
                InterstitialAdManager.getInstance().showInterstitialThenStart(ActivityMainHome.this, intent);
            }
        });

        findViewById(R.id.linearLayoutGamesServer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMainHome.this, games.class);


                // Start the added activity with an ad
                InterstitialAdManager.getInstance().init(ActivityMainHome.this);
                InterstitialAdManager.getInstance().showInterstitialThenStart(ActivityMainHome.this, intent);
            }
        });

        findViewById(R.id.linearLayoutDNSServer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DNS screen gets its title text and icon resource through the "title" and
                // "icon" extras, so these key strings must match what that screen reads.
                Intent intent = new Intent(ActivityMainHome.this, ActivityDnsServers.class)
                        .putExtra("title","DNS Servers")
                        .putExtra("icon",R.drawable.ic_dns);


                // Start the added activity with an ad
                InterstitialAdManager.getInstance().init(ActivityMainHome.this);
                InterstitialAdManager.getInstance().showInterstitialThenStart(ActivityMainHome.this, intent);
            }
        });

        findViewById(R.id.linearLayoutDNSLookup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMainHome.this, dnslookup.class);


                // Start the added activity with an ad
                InterstitialAdManager.getInstance().init(ActivityMainHome.this);
                InterstitialAdManager.getInstance().showInterstitialThenStart(ActivityMainHome.this, intent);
            }
        });

        findViewById(R.id.linearLayoutLocations).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMainHome.this, geolocation.class);


                // Start the added activity with an ad
                InterstitialAdManager.getInstance().init(ActivityMainHome.this);
                InterstitialAdManager.getInstance().showInterstitialThenStart(ActivityMainHome.this, intent);
            }
        });

        findViewById(R.id.linearLayoutTerminal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityMainHome.this, advanced.class);


                // Start the added activity with an ad
                InterstitialAdManager.getInstance().init(ActivityMainHome.this);
                InterstitialAdManager.getInstance().showInterstitialThenStart(ActivityMainHome.this, intent);
            }
        });
    }


    /**
     * Runs on first display and on every return to the dashboard, so both cards pick up results
     * stored while this activity was stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // The RemoteAds instance is not kept; only what its constructor does with the activity
        // matters, and that runs before the cards are filled.
        new RemoteAds(ActivityMainHome.this);

        // Both helpers look up their views and query their data again on each call and keep no
        // state between calls.
        showLastResult();
        showPingStatus();
    }
}
