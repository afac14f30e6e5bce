/*
 * Runs the speed test tab end to end through MainActivity and SpeedFragment under Robolectric:
 * ping, download and upload against the local test host, then the stored result and the
 * CompleteActivity that shows it. Each test starts on a connected Wi-Fi network set in onWifi.
 * Tests that need a failing service create a marker file under stubs/run/down, and standInsBackUp
 * deletes both files and resets the AppFlags statics afterwards. Other tests build
 * CompleteActivity straight from a JSON result intent to check its labels, the back path and the
 * rating dialog. Two tests reach into private fragment state by reflection to check the needle and
 * the location permission chain. Because the run uses real network and process work, waitFor
 * advances the main looper alongside wall-clock time.
 */
package mywifi.android.speed.test.fragment.speed;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import mywifi.android.speed.test.ApiData.manager.DataManager;
import mywifi.android.speed.test.AppFlags;
import mywifi.android.speed.test.CompleteActivity;
import mywifi.android.speed.test.MainActivity;
import mywifi.android.speed.test.R;
import mywifi.android.speed.test.database.SpeedResult;
import mywifi.android.speed.test.util.PrefsManager;

/**
 * The speed test tab through the real screen against the stand-ins (bash stubs/start.sh first):
 * ping runs /system/bin/ping at the ~20 ms test host, download and upload move real bytes to the
 * speedtest stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedRunTest {
    /**
     * Creating this file is how serverListDownShowsTheLoadError takes the server list down; its
     * relative path resolves against the test's working directory.
     */
    private static final File SERVERS_DOWN = new File("stubs/run/down/servers");
    /**
     * Creating this file is how the fallback test makes the ping host stop answering.
     */
    private static final File PINGHOST_DOWN = new File("stubs/run/down/pinghost");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Matches the complete screen's formatting: at most two decimals and no trailing zeros, so
     * 40.0 formats as "40" and 55.5 as "55.5".
     */
    private final DecimalFormat twoPlaces = new DecimalFormat("#.##");

    /**
     * Without an active connected network, the continue button refuses to run, as
     * noNoConnection... shows.
     */
    @Before
    public void onWifi() {
        // ShadowNetworkInfo builds a connected TYPE_WIFI entry with subtype 0 and isAvailable
        // true.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void standInsBackUp() {
        // Deleting the marker files brings both services back for the next test, even when an
        // assertion failed.
        SERVERS_DOWN.delete();
        PINGHOST_DOWN.delete();
        // Both statics are reset together by one chained assignment.
        AppFlags.adsEnabled = AppFlags.testMode = false;
    }

    /**
     * The whole run is given up to 120 seconds. Each poll records the current status text so all
     * three phase labels can be checked afterwards, since each is only visible briefly.
     */
    @Test
    public void continueRunsPingDownloadUploadThenStoresAndOpensTheResult() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SpeedFragment speed = speedTab(main);
        speed.buttonContinue.performClick();
        Set<String> phases = new HashSet<>();
        Intent[] opened = new Intent[1];
        waitFor(120, () -> {
            if (speed.txtStatusSpeedTest != null) phases.add(speed.txtStatusSpeedTest.getText().toString());
            opened[0] = shadowOf(main).getNextStartedActivity();
            return opened[0] != null;
        });
        assertTrue(phases.toString(), phases.containsAll(Set.of("Ping testing...", "Download testing...", "Upload testing...")));
        // No phase fell back to a made-up value.
        PrefsManager prefs = PrefsManager.getInstance(app);
        // A fail flag set to true would mean that phase used a fallback value instead of a
        // measured one.
        assertFalse(prefs.getBoolean("KEY_PING_FAIL", false));
        assertFalse(prefs.getBoolean("KEY_DOWNLOAD_FAIL", false));
        assertFalse(prefs.getBoolean("KEY_UPLOAD_FAIL", false));

        List<SpeedResult> stored = DataManager.query().getDatabase().resultDao().getAll();
        assertEquals(1, stored.size());
        SpeedResult result = stored.get(0);
        // The host answers in about 20 ms, so a measured ping must land in [15, 100).
        assertTrue("ping " + result.getPing(), result.getPing() >= 15 && result.getPing() < 100);
        assertTrue(result.getDownload() > 0);
        assertTrue(result.getUpload() > 0);
        assertNotNull(result.getTime());
        // The stored name must split on dashes into exactly three parts, the last being the local
        // public address used in testing.
        String[] name = result.getName().split("-");
        assertEquals(3, name.length);
        assertEquals("127.0.0.1", name[2]);

        assertEquals(CompleteActivity.class.getName(), opened[0].getComponent().getClassName());
        // The intent carries the stored result as JSON under "data", and its id must match the
        // stored row.
        SpeedResult sent = new Gson().fromJson(opened[0].getStringExtra("data"), SpeedResult.class);
        assertEquals(result.getId(), sent.getId());
        CompleteActivity complete = Robolectric.buildActivity(CompleteActivity.class, opened[0]).setup().get();
        assertEquals(twoPlaces.format(result.getPing()), text(complete, R.id.txt_ping));
        assertEquals(twoPlaces.format(result.getDownload()), text(complete, R.id.txt_download));
        assertEquals(twoPlaces.format(result.getUpload()), text(complete, R.id.txt_upload));
        assertEquals(result.getTime(), text(complete, R.id.txt_date));
        assertEquals(name[1], text(complete, R.id.txt_ip_private));
        assertEquals("127.0.0.1", text(complete, R.id.txt_ip_public));
        // Opening the result screen closes MainActivity.
        assertTrue(main.isFinishing());
    }

    /**
     * With the ping host silent and a stored average of 45, the fallback ping shown must lie
     * between 45 / 3 = 15 and 45. The wait ends as soon as KEY_PING_FAIL is set, before download
     * runs.
     */
    @Test
    public void silentPingHostFallsBackToTheStoredAverageAndMarksTheFailure() throws Exception {
        // createNewFile returns false if the file already exists, which is also an acceptable
        // starting state.
        assertTrue(PINGHOST_DOWN.createNewFile() || PINGHOST_DOWN.exists());
        PrefsManager.getInstance(app).putFloat("KEY_PING_AVERAGE", 45f);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SpeedFragment speed = speedTab(main);
        speed.buttonContinue.performClick();
        waitFor(40, () -> PrefsManager.getInstance(app).getBoolean("KEY_PING_FAIL", false));
        double ping = Double.parseDouble(speed.txtPing.getText().toString());
        // Between a third of the average and the average.
        assertTrue("fallback ping " + ping, ping >= 15 && ping <= 45);
    }

    /**
     * With the server list down, the only sign is a toast with the api_load_faild string, and no
     * result is stored or opened.
     */
    @Test
    public void serverListDownShowsTheLoadError() throws Exception {
        assertTrue(SERVERS_DOWN.createNewFile() || SERVERS_DOWN.exists());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SpeedFragment speed = speedTab(main);
        speed.buttonContinue.performClick();
        String expected = main.getString(R.string.api_load_faild);
        waitFor(20, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(DataManager.query().getDatabase().resultDao().getAll().isEmpty());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noConnectionShowsNotConnectAndStartsNothing() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SpeedFragment speed = speedTab(main);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        speed.buttonContinue.performClick();
        assertEquals(main.getString(R.string.not_connect_network), ShadowToast.getTextOfLatestToast());
        assertEquals(android.view.View.VISIBLE, speed.layoutNoSpeedTest.getVisibility());
        // A null pingTask shows that no ping task was started.
        assertEquals(null, speed.pingTask);
    }

    /**
     * The result is sent as the JSON extra, the same way the speed run opens the screen.
     */
    @Test
    public void backFromResultsAfterAFallbackAsksForARatingOnce() throws Exception {
        SpeedResult result = new SpeedResult(1L, 12.0, 3.0, 20.0, "10:00 01/02/2026", "Wifi-10.0.0.2-127.0.0.1");
        Intent data = new Intent(app, CompleteActivity.class).putExtra("data", new Gson().toJson(result));
        CompleteActivity complete = Robolectric.buildActivity(CompleteActivity.class, data).setup().get();
        // Back from the result screen starts MainActivity again rather than only finishing.
        complete.onBackPressed();
        Intent back = shadowOf(complete).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // A download failure flag set before MainActivity is created makes it show the feedback
        // dialog. Showing it clears the flag, and ads stay off.
        PrefsManager.getInstance(app).setBoolean("KEY_DOWNLOAD_FAIL", true);
        Robolectric.buildActivity(MainActivity.class, back).setup();
        // The latest dialog may be a different dialog, so the wait also requires the feedback
        // layout inside it.
        waitFor(10, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.layout_feedback) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(PrefsManager.getInstance(app).getBoolean("KEY_DOWNLOAD_FAIL", true));
        assertFalse(AppFlags.adsEnabled);
    }

    /**
     * A download of 300 is smoothed from 0 to 150 Mbps. Since 100 Mbps maps to 240 degrees, 150
     * would be 360, but the needle stops at 240.
     */
    @Test
    public void aDownloadPastTheScaleLeavesTheNeedleAtItsEnd() throws Exception {
        SpeedFragment speed = speedTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Smoothed from 0, this shows 150 Mbps; 100 is the end of the scale, at 240 degrees.
        speed.onDownloadProgress(300);
        // needleAngle is private, so it is read by reflection as an int.
        Field angle = SpeedFragment.class.getDeclaredField("needleAngle");
        angle.setAccessible(true);
        assertEquals(240, angle.getInt(speed));
    }

    /**
     * The network name "My-Net" holds a dash, yet the addresses still come out right, so they are
     * taken from the last two dash-separated parts.
     */
    @Test
    public void aNetworkNameWithADashKeepsTheAddressesOnTheResult() {
        SpeedResult result = new SpeedResult(1L, 12.0, 3.0, 20.0, "10:00 01/02/2026", "My-Net-10.0.0.2-127.0.0.1");
        Intent data = new Intent(app, CompleteActivity.class).putExtra("data", new Gson().toJson(result));
        CompleteActivity complete = Robolectric.buildActivity(CompleteActivity.class, data).setup().get();
        assertEquals("10.0.0.2", text(complete, R.id.txt_ip_private));
        assertEquals("127.0.0.1", text(complete, R.id.txt_ip_public));
    }

    /**
     * SDK_INT is forced to 28 so CompleteActivity takes its pre-Android-10 path. The label follows
     * the current connection type, not the stored name "Home": "4G" while mobile data is
     * connected, and "Wifi" after mobile disconnects and the screen resumes.
     */
    @Test
    public void belowAndroid10TheResultShowsWifiAgainAfterMobileData() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        SpeedResult result = new SpeedResult(1L, 12.0, 3.0, 20.0, "10:00 01/02/2026", "Home-10.0.0.2-127.0.0.1");
        Intent data = new Intent(app, CompleteActivity.class).putExtra("data", new Gson().toJson(result));
        ActivityController<CompleteActivity> complete = Robolectric.buildActivity(CompleteActivity.class, data).setup();
        assertEquals("4G", text(complete.get(), R.id.txt_name_internet));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        complete.pause().resume();
        assertEquals("Wifi", text(complete.get(), R.id.txt_name_internet));
    }

    @Test
    public void locationOffAsksFirstThenAllowRequestsFineThenBackgroundLocation() {
        // Turning off both the GPS and network providers makes MainActivity show its location
        // prompt during setup.
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_allow).performClick();
        assertFalse(dialog.isShowing());
        // Allow closes the prompt and requests fine location with request code 2. Granting that
        // result makes the activity go on to request background location.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        main.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * Waits up to 10 seconds for a SpeedFragment whose view has been created, so its buttons and
     * text views exist before a test touches them.
     */
    private SpeedFragment speedTab(MainActivity main) throws Exception {
        SpeedFragment[] found = new SpeedFragment[1];
        waitFor(10, () -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SpeedFragment && fragment.getView() != null) found[0] = (SpeedFragment) fragment;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, in step with real time, until the condition holds. */
    private static void waitFor(int seconds, BooleanSupplier condition) throws InterruptedException {
        // Each pass sleeps 50 ms of wall time, then advances the main looper 50 ms, so background
        // threads and posted callbacks move forward together. If the condition still fails once
        // the given seconds have passed, the test fails with "timed out".
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
