package mywifi.android.speed.test.wifiui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        String signal = activity.getString(R.string.signalLink, RSSI, LINK_SPEED);
        waitFor("the signal text", () -> signal.contentEquals(text.getText()));
        assertEquals(String.valueOf(Integer.parseInt(signal.replaceAll("\\D", "")) % 100), dial.getText().toString());
        waitFor("the Wi-Fi name", () -> SSID.contentEquals(name.getText()));

        // The service keeps reading the signal while the screen is open
        shadowOf(wifiInfo).setRssi(-45);
        shadowOf(wifiInfo).setLinkSpeed(24);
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
        assertEquals(View.GONE, activity.findViewById(R.id.viewPager).getVisibility());
        assertEquals(activity.getString(R.string.connection_lost), ((TextView) activity.findViewById(R.id.tv_connection_lost)).getText().toString());
        assertEquals(activity.getString(R.string.please_connect_to_wifi), ((TextView) activity.findViewById(R.id.txt_lost_connect)).getText().toString());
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
}
