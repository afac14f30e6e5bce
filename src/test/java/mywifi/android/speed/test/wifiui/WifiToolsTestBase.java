package mywifi.android.speed.test.wifiui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The emulated device of the Wi-Fi tools' tests: Wi-Fi on, connected to "HomeNet" with the address
 * 127.0.0.1/29 (a loopback subnet of this machine), and the helpers that move its state as a
 * device would (the Wi-Fi state broadcast, the service start).
 */
public abstract class WifiToolsTestBase {

    static final String SSID = "HomeNet";
    static final String BSSID = "3c:5a:b4:00:00:01";
    static final String MAC = "b8:27:eb:12:34:56";
    static final int RSSI = -67;
    static final int LINK_SPEED = 72;

    Application app;
    WifiInfo wifiInfo;
    WifiManager wifiManager;
    ConnectivityManager connectivityManager;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A new process starts with these static flags cleared
        WifiActivitySignal.usingCellular = false;
        NetworkStatusActivity.usingCellular = false;
        ConnectedDeviceActivity.isMobileNetwork = false;

        wifiInfo = ShadowWifiInfo.newInstance();
        // WifiInfo reports an SSID it can decode as UTF-8 inside double quotes, so the emulated
        // one carries them too.
        shadowOf(wifiInfo).setSSID("\"" + SSID + "\"");
        shadowOf(wifiInfo).setBSSID(BSSID);
        shadowOf(wifiInfo).setMacAddress(MAC);
        shadowOf(wifiInfo).setRssi(RSSI);
        shadowOf(wifiInfo).setLinkSpeed(LINK_SPEED);
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.ipAddress = 0x0100007f;
        dhcpInfo.netmask = 0xf8ffffff; // 255.255.255.248, first byte lowest as the device stores it
        shadowOf(wifiManager).setDhcpInfo(dhcpInfo);
        wifiManager.setWifiEnabled(true);
        setActiveNetwork(ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI);
    }

    /** Makes the network of the given type the connected, active one. */
    void setActiveNetwork(int type, int transport) {
        NetworkInfo active = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivityManager).setActiveNetworkInfo(active);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities);
    }

    /** Turns Wi-Fi off; with mobile data the cellular network stays active. */
    void turnWifiOff(boolean mobileData) {
        wifiManager.setWifiEnabled(false);
        if (mobileData) {
            setActiveNetwork(ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR);
        } else {
            // No active network at all: neither Wi-Fi nor mobile data.
            shadowOf(connectivityManager).setActiveNetworkInfo(null);
        }
        // Sent only after the state has changed, so receivers that query the managers already see
        // Wi-Fi off.
        sendWifiState(false);
    }

    /** The Wi-Fi state broadcast the system sends when the Wi-Fi connection changes. */
    void sendWifiState(boolean connected) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        // Delivers the broadcast to the registered receivers before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the WifiIntentService start the screen asked for, as Android would. */
    void runStartedService() {
        // Takes the intent off the queue of started services, so a second call gets the next one
        // or null.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the screen started no WifiIntentService", started);
        // Flags 0 and startId 1, as for a first start that is not a redelivery.
        Robolectric.buildService(WifiIntentService.class, started).create().startCommand(0, 1);
    }

    /** Lets the main looper and the background work run until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds: 30 s of main-looper time and at least 6 s of real sleep before the
        // test fails.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            // Real time for background threads, which idling the looper does not advance.
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
