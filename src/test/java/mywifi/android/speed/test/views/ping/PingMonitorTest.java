/*
 * Drives the ping screen, its foreground service and the home card under Robolectric, with real
 * ping processes and a public-address lookup answered by local test hosts. Each test builds a
 * MainPingActivity or PingService and checks the shown text, colours, saved preferences and
 * notifications. A test takes a host down by creating its marker file under stubs/run/down, and
 * hostsBackUp removes the files after every test. The tick helper couples the activity's executor
 * with the main looper: it blocks on the worker thread, then advances looper time by two seconds
 * so the next tick runs and posts the finished reply. Every test starts on a faked, connected
 * Wi-Fi network with an RSSI of -58.
 */
package mywifi.android.speed.test.views.ping;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mywifi.android.speed.test.ActivityMainHome;
import mywifi.android.speed.test.R;
import mywifi.android.speed.test.utils.AppPreferences;

/**
 * The ping monitor through the real screen and service: every ping runs /system/bin/ping (the
 * stand-in answers from the test host after ~20 ms), the public address comes from the checkip
 * stand-in. Stand-ins up first: bash stubs/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
public class PingMonitorTest {
    /**
     * Created by a test to make the ping test host stop answering; hostsBackUp deletes it so later
     * tests find the host up.
     */
    private static final File PINGHOST_DOWN = new File("stubs/run/down/pinghost");
    /**
     * Created by a test to make the public-address lookup fail; deleted again in hostsBackUp.
     */
    private static final File CHECKIP_DOWN = new File("stubs/run/down/checkip");
    /**
     * Robolectric's application for the current test; its system services are the shadowed ones
     * that onWifi configures.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test so every screen and service sees an active, connected Wi-Fi network
     * with a signal of -58 dBm, which the tests expect to read as "WIFI" and "High -58dBm".
     */
    @Before
    public void onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Set by reflection so getTypeName returns "WIFI", the text the screen and the home card
        // are expected to show as the network type.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-58);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * File.delete only returns false when the file is absent, so tests that never took a host down
     * are unaffected.
     */
    @After
    public void hostsBackUp() {
        PINGHOST_DOWN.delete();
        CHECKIP_DOWN.delete();
    }

    @Test
    public void pingsTestHostThenJudgesStabilityAndLossAfterTenTicks() throws Exception {
        MainPingActivity screen = Robolectric.buildActivity(MainPingActivity.class).setup().get();
        assertEquals("8.8.8.8", text(screen.serverText));
        // The first tick shows the start state; each later tick shows the reply of the one before.
        assertEquals("Connecting", text(screen.pingText));
        tick(screen);
        // Throws NumberFormatException if the field still holds a word such as "Connecting" or
        // "Packet Lost", which fails the test as well.
        long ms = Long.parseLong(text(screen.pingText));
        assertTrue("test host answers after ~20 ms, got " + ms, ms >= 10 && ms < 100);
        assertEquals(screen.getResources().getColor(R.color.good), screen.pingText.getCurrentTextColor());
        assertEquals(View.VISIBLE, screen.msText.getVisibility());
        assertEquals("Analysing", text(screen.stabilityText));
        // Ticks 3 to 10 add eight more samples, ten in all. With every reply near 20 ms and none
        // lost, the screen is expected to judge the link stable with no loss.
        for (int i = 3; i <= 10; i++) {
            tick(screen);
        }
        assertEquals("Stable", text(screen.stabilityText));
        assertEquals("No Loss", text(screen.packetLossText));
        assertEquals("WIFI", text(screen.networkTypeText));
        assertEquals("High -58dBm", text(screen.signalText));
        // The local address is expected to be filled already, with no waiting. The public address
        // comes from a network call, so the next line polls for it.
        assertNotEquals("Detecting", text(screen.localIpText));
        waitFor(() -> !text(screen.globalIpText).equals("Detecting"));
        assertEquals("127.0.0.1", text(screen.globalIpText));
    }

    @Test
    public void silentTestHostShowsPacketLostAndCountsTheLoss() throws Exception {
        // createNewFile returns false when the file already exists, so the || also accepts a
        // marker left behind by an earlier run.
        assertTrue(PINGHOST_DOWN.createNewFile() || PINGHOST_DOWN.exists());
        MainPingActivity screen = Robolectric.buildActivity(MainPingActivity.class).setup().get();
        tick(screen);
        // The first tick's ping gets no reply, so the screen shows "Packet Lost" in the lost2
        // colour instead of a number.
        assertEquals("Packet Lost", text(screen.pingText));
        assertEquals(screen.getResources().getColor(R.color.lost2), screen.pingText.getCurrentTextColor());
        // One lost of two ticks.
        assertEquals("50.0%", text(screen.packetLossText));
        // A loss of 50% is coloured with R.color.bad.
        assertEquals(screen.getResources().getColor(R.color.bad), screen.packetLossText.getCurrentTextColor());
    }

    @Test
    public void publicAddressUnknownWhenCheckipFailsAndDashesWhenOffline() throws Exception {
        assertTrue(CHECKIP_DOWN.createNewFile() || CHECKIP_DOWN.exists());
        MainPingActivity screen = Robolectric.buildActivity(MainPingActivity.class).setup().get();
        // With the lookup host down, the field falls back to "unknown" rather than staying on
        // "Detecting".
        waitFor(() -> !text(screen.globalIpText).equals("Detecting"));
        assertEquals("unknown", text(screen.globalIpText));

        // Clearing the active network makes the next tick take the offline path, which replaces
        // the ping, public address and loss fields with offline markers.
        shadowOf(screen.connectivityManager).setActiveNetworkInfo(null);
        tick(screen);
        assertEquals("Disconnected", text(screen.pingText));
        assertEquals("-", text(screen.globalIpText));
        assertEquals("-", text(screen.packetLossText));
    }

    @Test
    public void changeServerFromNotificationActionIsSavedAndPinged() throws Exception {
        // The notification's "Change Server" intent opens the screen with the server dialog.
        Intent change = new Intent(app, MainPingActivity.class).setAction("change");
        // Starting the screen with action "change" makes setup open the server dialog at once.
        MainPingActivity screen = Robolectric.buildActivity(MainPingActivity.class, change).setup().get();
        // getLatestDialog returns the most recently shown dialog, which here is the one that setup
        // opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Empty field: the old server stays.
        dialog.findViewById(R.id.dialog_apply).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("8.8.8.8", text(screen.serverText));
        // Cancel closes without a change.
        dialog = openServerDialog(screen);
        ((EditText) dialog.findViewById(R.id.customserver)).setText("9.9.9.9");
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("8.8.8.8", text(screen.serverText));

        dialog = openServerDialog(screen);
        ((EditText) dialog.findViewById(R.id.customserver)).setText("1.1.1.1");
        dialog.findViewById(R.id.dialog_apply).performClick();
        assertEquals("1.1.1.1", text(screen.serverText));
        // The server is stored under the key "server" in the "settings" preferences, and a new
        // screen reads it back when it is created.
        assertEquals("1.1.1.1", screen.getSharedPreferences("settings", 0).getString("server", null));

        // A fresh activity shows that the value comes back from preferences rather than from the
        // first screen's fields.
        MainPingActivity reopened = Robolectric.buildActivity(MainPingActivity.class).setup().get();
        assertEquals("1.1.1.1", text(reopened.serverText));
        assertEquals("1.1.1.1", reopened.serverAddress);
        tick(reopened);
        // The newly chosen server is pinged as well; any positive reply time shows that the test
        // host answered.
        assertTrue(Long.parseLong(text(reopened.pingText)) > 0);
    }

    @Test
    public void onPauseSavesTheShownValuesThatTheHomeCardShows() throws Exception {
        ActivityController<MainPingActivity> controller = Robolectric.buildActivity(MainPingActivity.class).setup();
        MainPingActivity screen = controller.get();
        tick(screen);
        // onPause writes the shown values into AppPreferences, and the home screen built next
        // reads them back for its ping card.
        controller.pause();
        assertTrue(Long.parseLong(AppPreferences.getInstance(screen).getPingValue().getPingValue()) > 0);

        ActivityMainHome home = Robolectric.buildActivity(ActivityMainHome.class).setup().get();
        // The home card wraps the screen's millisecond value as "PING <ms> MS".
        assertEquals("PING " + text(screen.pingText) + " MS", text(home.findViewById(R.id.textViewPingValue)));
        assertEquals("8.8.8.8", text(home.findViewById(R.id.textViewPingServer)));
        assertEquals("WIFI", text(home.findViewById(R.id.textViewPingConnected)));
        assertEquals("High -58dBm", text(home.findViewById(R.id.textViewPingSignal)));
        assertEquals("No Loss", text(home.findViewById(R.id.textViewPacketLoss)));
    }

    @Test
    public void serviceNotificationCarriesThePingWithCloseAndChangeServer() throws Exception {
        // With active=false the service pings on its own. With active=true it stays paused, as the
        // test below shows.
        Intent start = new Intent(app, PingService.class).putExtra("active", false).putExtra("server", "8.8.8.8");
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1.
        ServiceController<PingService> controller = Robolectric.buildService(PingService.class, start).create().startCommand(0, 1);
        PingService service = controller.get();
        ShadowNotificationManager notifications = shadowOf(service.notificationManager);
        // The service registers notification channel "1" and posts its notification with id 1.
        assertNotNull(service.notificationManager.getNotificationChannel("1"));
        int good = service.getResources().getColor(R.color.good);
        // The colour only turns good once a reply has been posted, so this waits for the first
        // ping result from the service's loop.
        waitFor(() -> notifications.getNotification(1).color == good);
        long ms = Long.parseLong(service.pingLabel);
        assertTrue("test host answers after ~20 ms, got " + ms, ms >= 10 && ms < 100);
        Notification shown = notifications.getNotification(1);
        assertNotNull(shown.getLargeIcon());
        assertEquals("Server: 8.8.8.8", shown.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        assertEquals("Close", shown.actions[0].title.toString());
        assertEquals("Change Server", shown.actions[1].title.toString());
        // getSavedIntent returns the intent wrapped by a PendingIntent, so each action's target
        // can be checked without firing it.
        Intent change = shadowOf(shown.actions[1].actionIntent).getSavedIntent();
        assertEquals(MainPingActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("change", change.getAction());
        assertEquals(MainPingActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        Intent close = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        assertEquals(PingService.class.getName(), close.getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void serviceStartedWhileScreenIsOpenStaysPaused() throws Exception {
        ServiceController<PingService> controller = Robolectric.buildService(PingService.class,
                new Intent(app, PingService.class).putExtra("active", true)).create().startCommand(0, 1);
        PingService service = controller.get();
        // With active=true the service goes into the foreground with a "Monitor Paused"
        // notification.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Monitor Paused", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // This sleep leaves time for a ping to finish if one had started. pingLabel stays null, so
        // no ping ran.
        Thread.sleep(1500);
        assertNull(service.pingLabel);
        controller.destroy();
    }

    @Test
    public void serviceKeepsOnlyTheLatestStartsLoopAndRestartsWithNoIntent() throws Exception {
        // Creating without startCommand lets the test shorten intervalMs before any loop starts.
        ServiceController<PingService> controller = Robolectric.buildService(PingService.class).create();
        PingService service = controller.get();
        // 100 ms between pings, so the fifteen checks below span many rounds of the loop.
        service.intervalMs = 100;
        Intent start = new Intent(app, PingService.class).putExtra("active", false);
        // Start id 1 pings the first server. Its loop must stop posting once start id 2 arrives.
        service.onStartCommand(new Intent(start).putExtra("server", "8.8.4.4"), 0, 1);
        // The server changed: only the new start's loop posts, so every update names it.
        service.onStartCommand(new Intent(start).putExtra("server", "8.8.8.8"), 0, 2);
        ShadowNotificationManager notifications = shadowOf(service.notificationManager);
        // Fifteen checks 100 ms apart, about 1.5 s in all, give a leftover loop from the first
        // start time to post its server name.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(100);
            assertEquals("Server: 8.8.8.8", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        }
        // Paused while pinging: the loop ends and the paused notification stays.
        service.onStartCommand(new Intent(app, PingService.class).putExtra("active", true), 0, 3);
        // One second lets a loop that was in the middle of a ping finish without overwriting the
        // paused notification.
        Thread.sleep(1000);
        assertEquals("Monitor Paused", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The system restarts the sticky service with no intent.
        service.onStartCommand(null, 0, 4);
        assertEquals("Monitor Paused", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        controller.destroy();
    }

    @Test
    public void screenLeftWithPhoneStateAllowedDropsItsNetworkTypeListener() {
        // With READ_PHONE_STATE granted, the screen reads the telephony display info. An LTE
        // network type is expected to show as "4G LTE".
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(TelephonyManager.NETWORK_TYPE_LTE, 0));
        ActivityController<MainPingActivity> controller = Robolectric.buildActivity(MainPingActivity.class).setup();
        assertEquals("4G LTE", controller.get().networkType);
        controller.pause().stop().destroy();
        // Reads the shadow's private registration map. An empty map means the screen removed its
        // phone-state listener while it was paused, stopped and destroyed.
        Map<?, ?> listening = ReflectionHelpers.getField(shadowOf(phone), "phoneStateRegistrations");
        assertTrue(listening.isEmpty());
    }

    @Test
    public void permissionPromptAsksPhoneStateWithCodeZeroOnce() throws Exception {
        MainPingActivity screen = Robolectric.buildActivity(MainPingActivity.class).setup().get();
        // The permission prompt is shown only after a delay, so four seconds of looper time are
        // advanced before the dialog is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(screen.permissionDialog.isAdded());
        ((AlertDialog) screen.permissionDialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The request goes out with code 0, the same code the result callback is called with
        // below.
        assertEquals(0, asked.requestCode);
        assertEquals("android.permission.READ_PHONE_STATE", asked.requestedPermissions[0]);

        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED.
        screen.onRequestPermissionsResult(0, asked.requestedPermissions, new int[] {0});
        SharedPreferences settings = screen.getSharedPreferences("settings", 0);
        // After the result, the screen stores RequestPermission=false (read with a default of
        // true), which stops further prompts.
        assertFalse(settings.getBoolean("RequestPermission", true));
        MainPingActivity again = Robolectric.buildActivity(MainPingActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The new screen reads that flag and never creates its permission dialog, so the prompt is
        // shown only once.
        assertNull(again.permissionDialog);
    }

    /**
     * Opens the server dialog through the edit button and returns it once it is showing.
     */
    private static AlertDialog openServerDialog(MainPingActivity screen) {
        screen.editServerButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Lets the running ping finish on its worker thread, then runs the next 2 s tick. */
    private static void tick(MainPingActivity screen) throws Exception {
        // Blocks for up to 10 s on an empty task submitted to the same executor as the ping, and
        // throws TimeoutException if the task never runs.
        screen.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        // Two seconds of looper time run the next tick's scheduled callbacks, including the
        // posting of the finished reply.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Polls up to 100 times, 100 ms apart (about 10 s of real time), idling the main looper each
     * round so results posted from worker threads reach the views. It fails with "timed out" if
     * the condition is still false.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }
}
