package mywifi.android.speed.test.wifiui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mywifi.android.speed.test.AdapterMain.HostAdapter;
import mywifi.android.speed.test.R;
import mywifi.android.speed.test.network.HostInfo;
import mywifi.android.speed.test.scanner.HostScanner;

/**
 * The connected devices screen: ConnectedDeviceActivity, WifiDeviceFragment, HostAdapter and
 * HostScanTask scanning the emulated subnet 127.0.0.0/29 (hosts .1 to .6, all on this machine's
 * loopback, which answers every one).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectedDevicesScreenTest extends WifiToolsTestBase {

    /**
     * Expected count text once all six hosts have answered.
     */
    private static final String SIX_DEVICES = "6 devices connected to this Wifi";

    /** The hosts the list shows, by binding each row as the RecyclerView would. */
    private static List<HostInfo> shownHosts(RecyclerView list) {
        // Binding every position here, instead of reading laid-out children, makes the result
        // independent of which rows the RecyclerView has laid out in the test.
        HostAdapter adapter = (HostAdapter) list.getAdapter();
        List<HostInfo> hosts = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // A new holder per position, created with that position's view type, so host rows and
            // the blank row each get their own layout.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            TextView ip = holder.itemView.findViewById(R.id.tv_host_ip);
            // The blank row's layout has no tv_host_ip, so it is skipped and only host rows are
            // collected.
            if (ip != null) {
                hosts.add(new HostInfo(((TextView) holder.itemView.findViewById(R.id.tv_host_name)).getText().toString(),
                        ip.getText().toString(), ((TextView) holder.itemView.findViewById(R.id.tv_host_vendor)).getText().toString()));
            }
        }
        return hosts;
    }

    private static void assertSubnetListed(RecyclerView list) {
        List<HostInfo> hosts = shownHosts(list);
        // The set collapses duplicate addresses, which is why the list size is checked separately:
        // a host listed twice would pass the set check but fail the count of 6.
        Set<String> ips = new HashSet<>();
        for (HostInfo host : hosts) {
            ips.add(host.getIp());
            assertTrue(host.getName().length() > 0);
            // Loopback keeps no ARP entry, so no MAC and no vendor
            assertEquals(HostScanner.UNKNOWN_VENDOR, host.getVendor());
        }
        assertEquals(new HashSet<>(Arrays.asList("127.0.0.1", "127.0.0.2", "127.0.0.3", "127.0.0.4", "127.0.0.5", "127.0.0.6")), ips);
        assertEquals(6, hosts.size());
        // One blank row after the hosts
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void scanListsEveryAnsweringAddressOfTheSubnet() throws Exception {
        ConnectedDeviceActivity activity = Robolectric.buildActivity(ConnectedDeviceActivity.class).setup().get();
        // The screen starts its service only after the connected Wi-Fi broadcast, and
        // runStartedService then runs that start.
        sendWifiState(true);
        runStartedService();
        TextView name = activity.findViewById(R.id.tv_wifi_name);
        TextView count = activity.findViewById(R.id.tv_devices_number);
        ProgressBar progress = activity.findViewById(R.id.progress_bar);
        RecyclerView list = activity.findViewById(R.id.rcvHosts);
        // The name is shown without the quotes that WifiInfo holds around the SSID.
        waitFor("the Wi-Fi name", () -> SSID.contentEquals(name.getText()));

        // The scan starts 3 s after the screen opens
        waitFor("the whole subnet", () -> progress.getProgress() == 6 && list.getAdapter().getItemCount() == 7);
        // The progress maximum equals the number of host addresses in the /29 subnet.
        assertEquals(6, progress.getMax());
        assertEquals(SIX_DEVICES, count.getText().toString());
        assertSubnetListed(list);

        // Refresh scans again from an empty list; each host found brings a new adapter
        RecyclerView.Adapter<?> before = list.getAdapter();
        activity.findViewById(R.id.btn_refresh).performClick();
        // Requiring a different adapter keeps the old, already complete list from satisfying the
        // wait at once.
        waitFor("the rescan", () -> list.getAdapter() != before && progress.getProgress() == 6 && list.getAdapter().getItemCount() == 7);
        assertEquals(SIX_DEVICES, count.getText().toString());
        assertSubnetListed(list);
        // With Wi-Fi on, a refresh shows no toast.
        assertNull(ShadowToast.getLatestToast());

        activity.findViewById(R.id.layout_change_wifi).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void refreshWithWifiOffShowsTheToastAndScansNothing() throws Exception {
        ConnectedDeviceActivity activity = Robolectric.buildActivity(ConnectedDeviceActivity.class).setup().get();
        // Without mobile data the active network is cleared, and the disconnected broadcast is
        // sent.
        turnWifiOff(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_connection_lost).getVisibility());
        assertEquals(activity.getString(R.string.connection_lost), ((TextView) activity.findViewById(R.id.tv_connection_lost)).getText().toString());

        activity.findViewById(R.id.btn_refresh).performClick();
        assertEquals(activity.getString(R.string.not_connect_network), ShadowToast.getTextOfLatestToast());
        // The first scan, due 3 s after the start, finds Wi-Fi off too: only the blank row
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
        // A single row, the blank one, since no host was scanned.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rcvHosts)).getAdapter().getItemCount());
    }

    @Test
    public void refreshWithWifiOffOnMobileDataShowsTheCellularToast() {
        ConnectedDeviceActivity activity = Robolectric.buildActivity(ConnectedDeviceActivity.class).setup().get();
        // With mobile data the cellular network stays active, which changes both the panel text
        // and the refresh toast.
        turnWifiOff(true);
        assertEquals(activity.getString(R.string.wifi_only), ((TextView) activity.findViewById(R.id.tv_connection_lost)).getText().toString());

        activity.findViewById(R.id.btn_refresh).performClick();
        assertEquals(activity.getString(R.string.not_available_4g), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lastHostShowsAndTheBlankRowComesAfterIt() {
        List<HostInfo> hosts = Arrays.asList(new HostInfo("router", "127.0.0.1", "Cisco Systems"), new HostInfo("phone", "127.0.0.2", "Apple"));
        HostAdapter adapter = new HostAdapter(app, hosts);
        // Two hosts plus the blank row gives 3 items.
        assertEquals(3, adapter.getItemCount());
        assertEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
        // Host rows share one view type, and the blank row at position 2 has another.
        assertNotEquals(adapter.getItemViewType(1), adapter.getItemViewType(2));

        // A plain FrameLayout is enough as parent, since the holder is only inflated and bound,
        // never laid out.
        RecyclerView.ViewHolder last = adapter.onCreateViewHolder(new FrameLayout(app), adapter.getItemViewType(1));
        adapter.onBindViewHolder(last, 1);
        assertEquals("phone", ((TextView) last.itemView.findViewById(R.id.tv_host_name)).getText().toString());
        assertEquals("127.0.0.2", ((TextView) last.itemView.findViewById(R.id.tv_host_ip)).getText().toString());
        assertEquals("Apple", ((TextView) last.itemView.findViewById(R.id.tv_host_vendor)).getText().toString());
    }

    @Test
    public void serviceStartsAgainWhenTheScreenIsResumed() {
        // After a pause and resume the screen must still react to the connected broadcast by
        // starting its service.
        Robolectric.buildActivity(ConnectedDeviceActivity.class).setup().pause().resume();
        sendWifiState(true);
        assertNotNull(shadowOf(app).getNextStartedService());
    }
}
