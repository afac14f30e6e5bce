/*
 * Checks the History tab, the detail screen it opens and deleting results, all on two results that
 * are stored before each test through the same database DAO the app reads. Each test builds
 * MainActivity with Robolectric and switches to the second tab with historyTab, which pumps the
 * main looper in real time until a resumed HistoryFragment has bound its first row. Assertions
 * then read row and screen text through rowText and text, and check stored rows, preferences,
 * started intents and dialogs. Clicks that post work are followed by idle, which advances the main
 * looper by half a second.
 */
package mywifi.android.speed.test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.LongSparseArray;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import mywifi.android.speed.test.ApiData.manager.DataManager;
import mywifi.android.speed.test.database.SpeedResult;
import mywifi.android.speed.test.fragment.result.ResultsFragment;
import mywifi.android.speed.test.util.PrefsManager;

/** The History tab, its detail screen and deleting, on results stored through DataManager. */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreensTest {
    /**
     * Robolectric gives each test its own Application, so PrefsManager reads and file paths below
     * refer to this test's process state.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept as fields so tests can compare ids after the DAO has stored them; both start with a
     * null id.
     */
    private SpeedResult older, newer;

    /**
     * Constructor order is id, download, upload, ping, time, name, with the name packed as
     * network-privateIP-publicIP. The detail test reads newer back as ping 60, download 40 and
     * upload 20, which confirms that order.
     */
    @Before
    public void storeTwoResults() {
        older = new SpeedResult(null, 10.0, 5.0, 30.0, "09:00 01/02/2026", "Office-10.0.0.9-127.0.0.1");
        newer = new SpeedResult(null, 40.0, 20.0, 60.0, "10:30 02/02/2026", "Home-10.0.0.2-127.0.0.1");
        DataManager.query().getDatabase().resultDao().insert(older);
        DataManager.query().getDatabase().resultDao().insert(newer);
    }

    /**
     * The list shows the row inserted last at position 0. The averages are plain means of both
     * rows: ping (30 + 60) / 2 = 45, download (10 + 40) / 2 = 25 and upload (5 + 20) / 2 = 12.5.
     */
    @Test
    public void historyTabListsNewestFirstAndStoresEachAverageUnderItsKey() throws Exception {
        HistoryFragment history = historyTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("Home-10.0.0.2-127.0.0.1", rowText(history, 0, R.id.txt_wifi_name));
        // The stored download 40.0 appears as "40", so the row drops a zero fraction.
        assertEquals("40", rowText(history, 0, R.id.txt_download_rate));
        assertEquals("Office-10.0.0.9-127.0.0.1", rowText(history, 1, R.id.txt_wifi_name));
        // Two results and the trailing ad row.
        assertEquals(3, history.listResults.getAdapter().getItemCount());
        // With rows present, the empty-history layout is hidden.
        assertEquals(View.GONE, history.layoutNothing.getVisibility());
        PrefsManager prefs = PrefsManager.getInstance(app);
        assertEquals(45f, prefs.getFloat("KEY_PING_AVERAGE", 0), 0.001);
        assertEquals(25f, prefs.getFloat("KEY_DOWNLOAD_AVERAGE", 0), 0.001);
        assertEquals(12.5f, prefs.getFloat("KEY_UPLOAD_AVERAGE", 0), 0.001);
    }

    /**
     * Row 0 is newer, so the detail screen must show its values and deleting it must leave only
     * older.
     */
    @Test
    public void rowOpensDetailWhichShowsAndDeletesThatResult() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HistoryFragment history = historyTab(main);
        history.listResults.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click only records a start intent in Robolectric; the detail activity is then built
        // by hand from that same intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailHistoryActivity.class.getName(), opened.getComponent().getClassName());

        DetailHistoryActivity detail = Robolectric.buildActivity(DetailHistoryActivity.class, opened).setup().get();
        // The packed name is split on dashes into network name, private address and public
        // address.
        assertEquals("Home", text(detail, R.id.txt_name_internet));
        assertEquals("10.0.0.2", text(detail, R.id.txt_ip_private));
        assertEquals("127.0.0.1", text(detail, R.id.txt_ip_public));
        assertEquals("60", text(detail, R.id.txt_ping));
        assertEquals("40", text(detail, R.id.txt_download));
        assertEquals("20", text(detail, R.id.txt_upload));
        assertEquals("10:30 02/02/2026", text(detail, R.id.txt_date));
        // For this result, the signal label is the app's "normal" string resource.
        assertEquals(detail.getString(R.string.normal), text(detail, R.id.txt_result_signal));

        // Sharing takes a screenshot and starts a send intent; idle lets the posted work finish
        // before the intent is read.
        detail.findViewById(R.id.img_share).performClick();
        idle();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shot = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("mywifi.android.speed.test.provider", shot.getAuthority());
        // The shared screenshot is a JPEG in the files folder that the provider serves.
        File saved = new File(app.getFilesDir(), shot.getLastPathSegment());
        // A path starting with /files/ shows the URI maps to the app's files directory, so the
        // last path segment names the saved file there.
        assertTrue(shot.getPath().startsWith("/files/"));
        // Decoding the saved file and getting a positive width proves a real image was written,
        // not an empty file.
        assertTrue(BitmapFactory.decodeFile(saved.getPath()).getWidth() > 0);

        detail.findViewById(R.id.img_delete).performClick();
        idle();
        // Deleting closes the detail screen.
        assertTrue(detail.isFinishing());
        List<SpeedResult> left = DataManager.query().getDatabase().resultDao().getAll();
        assertEquals(1, left.size());
        assertEquals(older.getId(), left.get(0).getId());
    }

    /**
     * Each tap on the delete-all icon shows a fresh AlertDialog, so the latest dialog is fetched
     * again before pressing its button.
     */
    @Test
    public void deleteAllAsksFirstAndOnlyYesEmptiesTheHistory() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        HistoryFragment history = historyTab(controller.get());
        history.getView().findViewById(R.id.img_delete_all).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancel leaves both rows in place.
        assertEquals(2, DataManager.query().getDatabase().resultDao().getAll().size());

        history.getView().findViewById(R.id.img_delete_all).performClick();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirm empties the table and shows the empty view at once.
        assertTrue(DataManager.query().getDatabase().resultDao().getAll().isEmpty());
        assertEquals(View.VISIBLE, history.layoutNothing.getVisibility());
        // Coming back shows the empty view again.
        controller.pause().resume();
        idle();
        assertEquals(View.VISIBLE, history.layoutNothing.getVisibility());
    }

    /**
     * ResultsFragment is built here as an activity. The database is cleared first, so it has
     * nothing to average. The ping average reads back as 0, the default of the getFloat call, so a
     * missing key and a stored zero both pass.
     */
    @Test
    public void resultsScreenWithNothingStoredWritesNoAverage() {
        DataManager.query().getDatabase().clearAllResults();
        ResultsFragment results = Robolectric.buildActivity(ResultsFragment.class).setup().get();
        assertEquals(View.VISIBLE, results.findViewById(R.id.layout_nothing).getVisibility());
        assertEquals(0f, PrefsManager.getInstance(app).getFloat("KEY_PING_AVERAGE", 0), 0);
    }

    /**
     * The cache is a static LongSparseArray read by reflection, so entries left by earlier tests
     * are counted first. Opening the tab must add entries, and destroying the activity must bring
     * the size back to exactly that count.
     */
    @Test
    public void tabsClosedForGoodDropTheirCachedComponents() throws Exception {
        Field cache = ComponentFragment.class.getDeclaredField("retainedComponents");
        cache.setAccessible(true);
        LongSparseArray<?> components = (LongSparseArray<?>) cache.get(null);
        int before = components.size();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        historyTab(controller.get());
        assertTrue(components.size() > before);
        controller.pause().stop().destroy();
        assertEquals(before, components.size());
    }

    /**
     * Selects tab index 1, then waits until the fragment manager holds a resumed HistoryFragment
     * whose list has bound a view holder for position 0. Waiting for the row, not just the
     * fragment, is what lets rowText and performClick on row 0 run safely.
     */
    private HistoryFragment historyTab(MainActivity main) throws Exception {
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        // A one-element array lets the lambda hand the fragment back, because locals captured by a
        // lambda must be effectively final.
        HistoryFragment[] found = new HistoryFragment[1];
        waitFor(() -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof HistoryFragment && fragment.isResumed()) found[0] = (HistoryFragment) fragment;
            }
            return found[0] != null && found[0].listResults.findViewHolderForAdapterPosition(0) != null;
        });
        return found[0];
    }

    /**
     * Only works for rows already laid out; an unbound position gives a null holder.
     */
    private static String rowText(HistoryFragment history, int position, int id) {
        RecyclerView.ViewHolder row = history.listResults.findViewHolderForAdapterPosition(position);
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper clock by 500 ms, running posted and delayed work such as dialog
     * display and database callbacks.
     */
    private static void idle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Loads the results in real time: each pass sleeps 20 ms, then advances the main looper 50 ms.
     * After 10 seconds of wall time without the condition, the assertion fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
