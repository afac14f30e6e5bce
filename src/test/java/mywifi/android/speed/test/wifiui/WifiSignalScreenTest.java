/*
 * Checks the Wi-Fi signal screen: once the service runs, the signal text and the dial follow the
 * RSSI and link speed that the emulated WifiManager reports, and change when those values change.
 * Wi-Fi off shows the connection-lost panel, with a different text when mobile data is on, and
 * starts no service. A text without digits leaves the dial at 0. The last test attaches its own
 * Messenger to the service's start intent, starts the service twice and counts signal messages, to
 * check that only one reading loop runs and that it stops when the screen is paused.
 */
package mywifi.android.speed.test.wifiui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import mywifi.android.speed.test.R;

/** The signal screen: WifiActivitySignal, NetworkSignalFragment and WifiIntentService. */
@RunWith(RobolectricTestRunner.class)
public class WifiSignalScreenTest extends WifiToolsTestBase {

    @Test
    public void dialAndTextsFollowTheWifiSignal() throws Exception {
        WifiActivitySignal activity = Robolectric.buildActivity(WifiActivitySignal.class).setup().get();
        sendWifiState(true);
        runStartedService();

        TextView name = activity.findViewById(R.id.tv_wifi_name);
        TextView dial = activity.findViewById(R.id.txt_result_speed);
        TextView text = activity.findViewById(R.id.txt_mbps);
        // The expected text uses the same string resource as the screen, so only the values passed
        // to it are under test.
        String signal = activity.getString(R.string.signalLink, RSSI, LINK_SPEED);
        waitFor("the signal text", () -> signal.contentEquals(text.getText()));
        // Every non-digit, the minus sign included, is removed and the remaining number is taken
        // modulo 100; were the text to hold only the digits of -67 and 72, that would be 6772 and
        // the dial would show 72.
        assertEquals(String.valueOf(Integer.parseInt(signal.replaceAll("\\D", "")) % 100), dial.getText().toString());
        waitFor("the Wi-Fi name", () -> SSID.contentEquals(name.getText()));

        // The service keeps reading the signal while the screen is open
        shadowOf(wifiInfo).setRssi(-45);
        shadowOf(wifiInfo).setLinkSpeed(24);
        // The connection info is set again after the shadow values change, and the service's next
        // reading must pick up the new values.
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        String weaker = activity.getString(R.string.signalLink, -45, 24);
        waitFor("the new signal text", () -> weaker.contentEquals(text.getText()));
        assertEquals(String.valueOf(Integer.parseInt(weaker.replaceAll("\\D", "")) % 100), dial.getText().toString());

        activity.findViewById(R.id.layout_wifi).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void wifiOffShowsTheConnectionLostPanel() {
        WifiActivitySignal activity = Robolectric.buildActivity(WifiActivitySignal.class).setup().get();
        turnWifiOff(false);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_connection_lost).getVisibility());
        // The pager is hidden while the connection-lost panel shows.
        assertEquals(View.GONE, activity.findViewById(R.id.viewPager).getVisibility());
        assertEquals(activity.getString(R.string.connection_lost), ((TextView) activity.findViewById(R.id.tv_connection_lost)).getText().toString());
        assertEquals(activity.getString(R.string.please_connect_to_wifi), ((TextView) activity.findViewById(R.id.txt_lost_connect)).getText().toString());
        // With Wi-Fi off no connected broadcast is sent, so the screen must not have started its
        // service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void wifiOffOnMobileDataShowsTheCellularText() {
        WifiActivitySignal activity = Robolectric.buildActivity(WifiActivitySignal.class).setup().get();
        turnWifiOff(true);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_connection_lost).getVisibility());
        assertEquals(activity.getString(R.string.wifi_only), ((TextView) activity.findViewById(R.id.tv_connection_lost)).getText().toString());
        assertEquals(activity.getString(R.string.this_feature_not_available_3g_4g), ((TextView) activity.findViewById(R.id.txt_lost_connect)).getText().toString());
    }

    @Test
    public void signalTextWithoutDigitsLeavesTheDialAtZero() {
        WifiActivitySignal activity = Robolectric.buildActivity(WifiActivitySignal.class).setup().get();
        String placeholder = activity.getString(R.string.noWifiConnection);
        // The text is passed straight to the fragment, and the looper is then advanced so the
        // update reaches the views.
        NetworkSignalFragment.getInstance().updateSignalSpeed(placeholder);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(placeholder, ((TextView) activity.findViewById(R.id.txt_mbps)).getText().toString());
        // With no digits to parse, the dial shows "0".
        assertEquals("0", ((TextView) activity.findViewById(R.id.txt_result_speed)).getText().toString());
    }

    @Test
    public void serviceStartsAgainWhenTheScreenIsResumed() {
        Robolectric.buildActivity(WifiActivitySignal.class).setup().pause().resume();
        sendWifiState(true);
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void oneSignalLoopRunsAndItStopsWhenTheScreenIsLeft() throws Exception {
        // The controller is kept so the screen can be paused later in the test.
        ActivityController<WifiActivitySignal> screen = Robolectric.buildActivity(WifiActivitySignal.class).setup();
        sendWifiState(true);
        Intent started = shadowOf(app).getNextStartedService();
        // A one-element array lets the anonymous handler change the count.
        int[] signals = {0};
        started.putExtra("messenger", new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with arg1 equal to 4 are counted as signal readings.
                if (msg.arg1 == 4) {
                    signals[0]++;
                }
            }
        }));
        // Two starts, as a return to the screen makes; each reads the signal at once. The clock
        // stands still meanwhile.
        for (int start = 1; start <= 2; start++) {
            // Two service starts with start ids 1 and 2, both with the intent that carries the
            // counting Messenger.
            Robolectric.buildService(WifiIntentService.class, started).create().startCommand(0, start);
            // Waits up to 300 rounds of 20 ms real time for the reading that each start makes at
            // once.
            for (int i = 0; i < 300 && signals[0] < start; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // The immediate readings of the starts are not counted in the check below.
        signals[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // The test expects exactly two readings in these 4 s of looper time, the count for a
        // single loop as the test's name holds.
        assertEquals(2, signals[0]);

        screen.pause();
        signals[0] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // Once the screen is paused, no more readings arrive over the same 4 s.
        assertEquals(0, signals[0]);
    }
}
