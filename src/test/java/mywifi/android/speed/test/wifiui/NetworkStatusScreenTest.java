/*
 * Checks the network status screen: after the Wi-Fi broadcast and the service run, it waits for
 * the WAN address fetched from the local checkip service and the LAN address in prefix form. It
 * then compares the Wi-Fi details with the emulated values of WifiToolsTestBase. A second test
 * makes the checkip request fail through a marker file and checks that the WAN field keeps what it
 * showed at start. The last two tests cover the vendor lookup from a MAC prefix and the service
 * start after a resume.
 */
package mywifi.android.speed.test.wifiui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mywifi.android.speed.test.R;
import mywifi.android.speed.test.network.HostInfo;
import mywifi.android.speed.test.scanner.HostScanner;

/**
 * The network status screen: NetworkStatusActivity, NetworkStatusFragment and WifiIntentService,
 * with the WAN address from the checkip stand-in (bash stubs/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStatusScreenTest extends WifiToolsTestBase {

    /**
     * Reads a TextView of the screen as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void statusShowsTheWifiDetailsAndTheWanAddress() throws Exception {
        NetworkStatusActivity activity = Robolectric.buildActivity(NetworkStatusActivity.class).setup().get();
        sendWifiState(true);
        runStartedService();

        // The stand-in answers with the caller's address, here over loopback
        waitFor("the WAN address", () -> "127.0.0.1".equals(text(activity, R.id.tv_wan)));
        waitFor("the LAN address", () -> "127.0.0.1/29".equals(text(activity, R.id.tv_lan)));
        assertEquals(SSID, text(activity, R.id.tv_ssid));
        assertEquals(SSID, text(activity, R.id.tv_wifi_name));
        assertEquals(BSSID, text(activity, R.id.tv_bssid));
        // The signal text is the signalLink string formatted with the RSSI and the link speed.
        assertEquals(activity.getString(R.string.signalLink, RSSI, LINK_SPEED), text(activity, R.id.tv_signal));
        assertEquals(MAC, text(activity, R.id.tv_mac));
        // The vendor comes from the b8:27:eb prefix of the emulated MAC.
        assertEquals("Raspberry Pi Foundation", text(activity, R.id.tv_vendor));

        activity.findViewById(R.id.layout_wifi).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void wanAddressStaysUnsetWhenCheckipFails() throws Exception {
        File down = new File("stubs/run/down/checkip");
        // mkdirs creates the marker's directory if needed; the finally block deletes the file so
        // later tests get their WAN address.
        down.getParentFile().mkdirs();
        down.createNewFile();
        try {
            NetworkStatusActivity activity = Robolectric.buildActivity(NetworkStatusActivity.class).setup().get();
            // Read before the service runs, so the comparison below checks the field was never
            // changed.
            String before = text(activity, R.id.tv_wan);
            sendWifiState(true);
            runStartedService();

            // The LAN address appearing shows the service has already delivered its results.
            waitFor("the LAN address", () -> "127.0.0.1/29".equals(text(activity, R.id.tv_lan)));
            Thread.sleep(1000);
            // Extra real and looper time lets a late WAN update arrive before the field is
            // compared.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(before, text(activity, R.id.tv_wan));
        } finally {
            down.delete();
        }
    }

    @Test
    public void vendorComesFromTheOuiOfTheMac() {
        HostScanner scanner = HostScanner.create(app);
        // Dash-separated upper-case MACs are matched like the colon form.
        assertEquals("Raspberry Pi Foundation", HostInfo.vendorOf("B8-27-EB-00-00-01", scanner));
        // An address whose prefix has no match gives UNKNOWN_VENDOR, and so does a null MAC.
        assertEquals(HostScanner.UNKNOWN_VENDOR, HostInfo.vendorOf("02:00:00:00:00:00", scanner));
        assertEquals(HostScanner.UNKNOWN_VENDOR, HostInfo.vendorOf(null, scanner));
    }

    @Test
    public void serviceStartsAgainWhenTheScreenIsResumed() {
        Robolectric.buildActivity(NetworkStatusActivity.class).setup().pause().resume();
        sendWifiState(true);
        assertNotNull(shadowOf(app).getNextStartedService());
    }
}
