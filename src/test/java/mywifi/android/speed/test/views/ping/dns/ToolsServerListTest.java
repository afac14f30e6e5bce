/*
 * Exercises the game and DNS server lists, which ping every entry with real ping processes on
 * worker threads while Robolectric's paused main looper is advanced by hand. waitFor and
 * inRealTime pump the looper in short steps so that posted results reach the rows. allPinged
 * checks both the adapter's entries and the rows laid out on screen. Tests that need unanswered
 * pings create the pinghost marker file and delete it in a finally block, so a failed test never
 * leaves the host down for the next one.
 */
package mywifi.android.speed.test.views.ping.dns;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mywifi.android.speed.test.ActivityMainHome;
import mywifi.android.speed.test.R;
import mywifi.android.speed.test.views.ping.games.games;

/** Game and DNS server lists: each entry pinged through /system/bin/ping (the stand-in answers from the test host). */
@RunWith(RobolectricTestRunner.class)
public class ToolsServerListTest {

    @Test
    public void gameTapListsItsServersWithTestHostPingsAndBestServer() throws Exception {
        games grid = Robolectric.buildActivity(games.class).setup().get();
        RecyclerView cells = grid.findViewById(R.id.gamesgrid);
        // 100 ms of looper time lets the RecyclerView lay out its cells, so
        // findViewHolderForAdapterPosition can find position 2.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(12, cells.getAdapter().getItemCount());
        View lol = cells.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("LEAGUE OF LEGENDS", text(lol, R.id.gridtitle));
        lol.performClick();

        // The tap starts ActivityDnsServers with the game's title and icon as extras. Building the
        // activity from that intent carries them over.
        Intent next = shadowOf(grid).getNextStartedActivity();
        assertEquals(ActivityDnsServers.class.getName(), next.getComponent().getClassName());
        ActivityController<ActivityDnsServers> controller = Robolectric.buildActivity(ActivityDnsServers.class, next).setup();
        ActivityDnsServers list = controller.get();
        assertEquals("LEAGUE OF LEGENDS", text(list.getWindow().getDecorView(), R.id.serverstitle));
        ImageView icon = list.findViewById(R.id.serversicon);
        // getCreatedFromResId reports which drawable resource the icon was loaded from.
        assertEquals(R.drawable.lol, shadowOf(icon.getDrawable()).getCreatedFromResId());

        ListView rows = list.findViewById(R.id.serverslist);
        TextView best = list.findViewById(R.id.bestserver);
        // 7 servers, one ping per 750 ms tick; after the first pass the list is sorted and the best one named.
        assertEquals(7, rows.getAdapter().getCount());
        // Waits up to 60 s until every server has a ping and the best-server label matches the top
        // row, which after sorting is the fastest server.
        waitFor(() -> allPinged(rows, R.id.listping)
                && best.getText().toString().equals(text(rows.getChildAt(0), R.id.listservername)), 60);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Row text looks like "23ms"; removing "ms" leaves the number.
            int ms = Integer.parseInt(text(rows.getChildAt(i), R.id.listping).replace("ms", ""));
            assertTrue("test host answers after ~20 ms, got " + ms, ms >= 10 && ms < 500);
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void dnsModePingsBothAddressesAndCopiesTheChosenOne() throws Exception {
        ActivityMainHome home = Robolectric.buildActivity(ActivityMainHome.class).setup().get();
        // The home screen's DNS tile opens the same list activity in DNS mode. There, each of the
        // six entries carries both a primary and a secondary ping.
        home.findViewById(R.id.linearLayoutDNSServer).performClick();
        shadowOf(getMainLooper()).idle();
        Intent dns = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityDnsServers.class.getName(), dns.getComponent().getClassName());
        ActivityController<ActivityDnsServers> controller = Robolectric.buildActivity(ActivityDnsServers.class, dns).setup();
        ActivityDnsServers list = controller.get();
        ListView rows = list.findViewById(R.id.serverslist);
        assertEquals(6, rows.getAdapter().getCount());
        ImageView icon = list.findViewById(R.id.serversicon);
        assertEquals(2131165301, shadowOf(icon.getDrawable()).getCreatedFromResId());
        waitFor(() -> allPinged(rows, R.id.dnsprimaryping) && allPinged(rows, R.id.dnssecondaryping), 60);

        View menu = list.findViewById(R.id.dnscopymenu);
        // The copy menu stays hidden until a row is tapped.
        assertEquals(View.INVISIBLE, menu.getVisibility());
        View row = rows.getChildAt(1);
        // performItemClick calls the list's item click listener just as a tap on row 1 would.
        rows.performItemClick(row, 1, rows.getItemIdAtPosition(1));
        assertEquals(View.VISIBLE, menu.getVisibility());
        list.findViewById(R.id.copysecondarydns).performClick();

        ClipboardManager clipboard = list.getSystemService(ClipboardManager.class);
        assertNotNull(clipboard.getPrimaryClip());
        // The tapped row's entry, read from the adapter, holds the address that the clipboard is
        // expected to contain.
        DnsServer tapped = (DnsServer) rows.getItemAtPosition(1);
        assertEquals(tapped.getSecondaryIp(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(tapped.getName() + " Secondary DNS copied", ShadowToast.getTextOfLatestToast());
        // Copying hides the menu again.
        assertEquals(View.INVISIBLE, menu.getVisibility());

        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        list.findViewById(R.id.copyprimarydns).performClick();
        assertEquals(((DnsServer) rows.getItemAtPosition(0)).getPrimaryIp(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void unansweredPingsShowTimeoutAndNoBestServer() throws Exception {
        File down = pinghostDown();
        try {
            // Builds the intent by hand with the same title and icon extras that the game grid
            // sends. This title's list has two servers.
            Intent tanks = new Intent().putExtra("title", "WORLD OF TANKS").putExtra("icon", R.drawable.worldoftanks);
            ActivityController<ActivityDnsServers> controller = Robolectric.buildActivity(ActivityDnsServers.class,
                    tanks.setClassName("mywifi.android.speed.test", ActivityDnsServers.class.getName())).setup();
            ListView rows = controller.get().findViewById(R.id.serverslist);
            TextView best = controller.get().findViewById(R.id.bestserver);
            // With no replies, every row shows "timeout" and the best-server label reads "NONE".
            waitFor(() -> rows.getChildCount() == 2 && text(rows.getChildAt(0), R.id.listping).equals("timeout")
                    && text(rows.getChildAt(1), R.id.listping).equals("timeout") && best.getText().toString().equals("NONE"), 60);
            controller.pause().stop().destroy();
        } finally {
            // Deleted in finally, so the host answers again even if an assertion above fails.
            down.delete();
        }
    }

    @Test
    public void dnsPingsThatTimeOutLeaveTheMainThreadFree() throws Exception {
        File down = pinghostDown();
        try {
            ActivityController<ActivityDnsServers> controller = Robolectric.buildActivity(ActivityDnsServers.class, dnsIntent()).setup();
            ListView rows = controller.get().findViewById(R.id.serverslist);
            // Each DNS entry takes two pings of about 1 s each here; none of it may hold up the main loop.
            long slowest = inRealTime(() -> text(rows.getChildAt(0), R.id.dnssecondaryping).equals("timeout"));
            assertTrue("main loop held for " + slowest + " ms", slowest < 1000);
            controller.pause().stop().destroy();
        } finally {
            down.delete();
        }
    }

    @Test
    public void copyAfterAResortCopiesTheServerOfTheTappedRow() throws Exception {
        File down = pinghostDown();
        try {
            ActivityController<ActivityDnsServers> controller = Robolectric.buildActivity(ActivityDnsServers.class, dnsIntent()).setup();
            ListView rows = controller.get().findViewById(R.id.serverslist);
            // Keeps the first entry before any sort, so it can be found again by identity after
            // the re-sort.
            DnsServer google = (DnsServer) rows.getItemAtPosition(0);
            rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
            // Google's primary times out; the re-sort 15 s on puts it after the servers not yet measured.
            inRealTime(() -> google.getPrimaryPing() == 999999);
            // Sixteen seconds of looper time take the screen past its re-sort at 15 s.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(16));
            assertEquals(google, rows.getItemAtPosition(5));
            // The menu was opened on row 0 before the re-sort. The copy must still give the tapped
            // entry's address, not that of whatever entry now sits at row 0.
            controller.get().findViewById(R.id.copyprimarydns).performClick();
            ClipboardManager clipboard = controller.get().getSystemService(ClipboardManager.class);
            assertEquals("8.8.8.8", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("Google Primary DNS copied", ShadowToast.getTextOfLatestToast());
            controller.pause().stop().destroy();
        } finally {
            down.delete();
        }
    }

    private static Intent dnsIntent() {
        return new Intent().putExtra("title", "DNS Servers").setClassName("mywifi.android.speed.test", ActivityDnsServers.class.getName());
    }

    /** Runs the main looper at the pace of real time until done; gives the longest step in ms. */
    private static long inRealTime(BooleanSupplier done) throws InterruptedException {
        // A limit of 30 s of real time, after which the loop fails with "timed out".
        long end = System.currentTimeMillis() + 30000, slowest = 0;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(40);
            long start = System.currentTimeMillis();
            // Sleeps 40 ms of real time, then advances 40 ms of looper time, so timers fire at
            // about the pace the worker threads' real pings run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(40));
            slowest = Math.max(slowest, System.currentTimeMillis() - start);
        }
        return slowest;
    }

    private static File pinghostDown() throws Exception {
        File down = new File("stubs/run/down/pinghost");
        // mkdirs comes first because the down directory may not exist yet, and createNewFile would
        // throw IOException without it.
        down.getParentFile().mkdirs();
        assertTrue(down.createNewFile() || down.exists());
        return down;
    }

    /** Every entry has a measured ping (0 = not yet) and each row on screen shows its ms. */
    private static boolean allPinged(ListView rows, int id) {
        for (int i = 0; i < rows.getCount(); i++) {
            Object entry = rows.getAdapter().getItem(i);
            // A game entry has one ping and a DNS entry has two. An entry counts as unmeasured
            // while any of its pings is still 0.
            if (entry instanceof GameServer ? ((GameServer) entry).getPing() == 0
                    : ((DnsServer) entry).getPrimaryPing() == 0 || ((DnsServer) entry).getSecondaryPing() == 0) return false;
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each laid-out row must show digits followed by "ms"; "timeout" or placeholder text
            // fails the check.
            if (!text(rows.getChildAt(i), id).matches("\\d+ms")) return false;
        }
        // Returns false when no rows are laid out, so an empty screen never passes.
        return rows.getChildCount() > 0;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper in small steps while worker threads run real ping processes. */
    static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        // The limit in seconds is multiplied as a long, giving the real-time deadline in
        // milliseconds.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(40);
            // Each round advances 250 ms of looper time against 40 ms of real sleep, so scheduled
            // work such as the 750 ms ping tick runs faster than real time.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }
}
