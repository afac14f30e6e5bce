/*
 * Drives the app shell through real activities under Robolectric: the splash and privacy screen
 * leading to home, the home screen's stored last result and ping, every home tile's target, the
 * theme setting, the exit screen's rating and buttons, and the remove-ads purchase. Night mode,
 * choreographer pausing and premium state are process-wide statics. So resetProcessState runs
 * after every test, putting them back to defaults so later tests do not inherit them. Screen text
 * is read through the shared text helper.
 */
package mywifi.android.speed.test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import mywifi.android.speed.test.ApiData.manager.DataManager;
import mywifi.android.speed.test.database.SpeedResult;
import mywifi.android.speed.test.utils.AppPreferences;
import mywifi.android.speed.test.utils.BillingManager;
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

/** App shell: start chain, home, settings, exit and remove-ads, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /**
     * Premium is set false in the preferences first, then a new BillingManager is built. The
     * purchase test shows a new BillingManager reading premium back from preferences, so this
     * order leaves its static premium flag false too.
     */
    @After
    public void resetProcessState() {
        // Night mode and premium are process-wide; later tests start from the defaults.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // Undoes the pause set by the splash test so later tests get normal frame callbacks.
        ShadowChoreographer.setPaused(false);
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setPremium(false);
        new BillingManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void splashThenPrivacyDialogThenContinueOpensHome() {
        // BeforeSplashActivity's continue button pulses for ever; frames at a standing clock never end.
        ShadowChoreographer.setPaused(true);
        // The splash waits more than 1400 ms and at most 1500 ms before moving on: nothing has
        // started after 1400 ms, and after another 100 ms BeforeSplashActivity has started and the
        // splash is finishing.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(BeforeSplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        BeforeSplashActivity before = Robolectric.buildActivity(BeforeSplashActivity.class, next).setup().get();

        // The privacy link opens a dialog, and its back control closes it without leaving the
        // screen.
        before.findViewById(R.id.privacy_policy).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.back_privacy).performClick();
        assertFalse(privacy.isShowing());

        // Continue starts home and closes this screen, so Back from home cannot return here.
        before.findViewById(R.id.continueButton).performClick();
        assertEquals(ActivityMainHome.class.getName(),
                shadowOf(before).getNextStartedActivity().getComponent().getClassName());
        assertTrue(before.isFinishing());
    }

    @Test
    public void homeShowsNewestStoredResultAndSavedPing() {
        // With no stored results, the last-result card is hidden.
        ActivityMainHome empty = Robolectric.buildActivity(ActivityMainHome.class).setup().get();
        assertEquals(View.GONE, empty.findViewById(R.id.layoutLastResult).getVisibility());

        // Two results are stored; the home built afterwards must show the one inserted last.
        DataManager.query().insert(new SpeedResult(null, 10.0, 5.0, 30.0, "01/02 09:00", "Office-10.0.0.2-1.2.3.4"));
        DataManager.query().insert(new SpeedResult(null, 55.5, 12.0, 20.0, "02/02 18:30", "Home-192.168.1.5-1.2.3.4"));
        // The ping is saved as a PingResult parsed from JSON, as the preferences store it.
        AppPreferences.getInstance(empty).savePingValue(new Gson().fromJson(
                "{\"connectedTo\":\"Wi-Fi\",\"server\":\"8.8.8.8\",\"strength\":\"Good\",\"packetLoss\":\"0%\",\"pingValue\":\"21\"}",
                PingResult.class));

        // A new home is built because the first one read the empty state during its own setup.
        ActivityMainHome home = Robolectric.buildActivity(ActivityMainHome.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutLastResult).getVisibility());
        assertEquals("Home", text(home, R.id.txt_name_wifi));
        assertEquals("02/02 18:30", text(home, R.id.textViewLastTestTime));
        // Download 55.5 shows as "55.5\nmb/s" and upload 12.0 as "12\nmb/s", so a zero fraction is
        // dropped and the unit goes on a second line.
        assertEquals("55.5\nmb/s", text(home, R.id.txt_download));
        assertEquals("12\nmb/s", text(home, R.id.txt_upload));
        // With a saved ping, the ping toolkit card is shown in place of the plain ping tile, and
        // it shows the saved value and server.
        assertEquals(View.VISIBLE, home.findViewById(R.id.constraintLayoutPingToolKit).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.linearLayoutPing).getVisibility());
        assertEquals("PING 21 MS", text(home, R.id.textViewPingValue));
        assertEquals("8.8.8.8", text(home, R.id.textViewPingServer));
    }

    @Test
    public void homeTilesRemoveAdsAndBackOpenTheirScreens() {
        ActivityMainHome home = Robolectric.buildActivity(ActivityMainHome.class).setup().get();
        // Each pair is a clickable view id and the activity class its click must start. Two tiles
        // lead to MainActivity and two to MainPingActivity.
        Object[][] tiles = {
                {R.id.layoutLastResult, MainActivity.class},
                {R.id.linearLayoutWifiDetector, ConnectedDeviceActivity.class},
                {R.id.linearLayoutSignalStrength, WifiActivitySignal.class},
                {R.id.linearLayoutNetworkStatus, NetworkStatusActivity.class},
                {R.id.linearLayoutWifiSpeedTest, MainActivity.class},
                {R.id.linearLayoutSettings, ActivitySettings.class},
                {R.id.constraintLayoutPingToolKit, MainPingActivity.class},
                {R.id.linearLayoutPing, MainPingActivity.class},
                {R.id.linearLayoutGamesServer, games.class},
                {R.id.linearLayoutDNSServer, ActivityDnsServers.class},
                {R.id.linearLayoutDNSLookup, dnslookup.class},
                {R.id.linearLayoutLocations, geolocation.class},
                {R.id.linearLayoutTerminal, advanced.class},
                {R.id.imageViewRemoveAds, AdsRemovedActivity.class},
        };
        for (Object[] tile : tiles) {
            home.findViewById((Integer) tile[0]).performClick();
            // Idling runs any click work the activity posts before the started intent is read.
            shadowOf(getMainLooper()).idle();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) tile[1]).getName(), started.getComponent().getClassName());
            if (tile[1] == ActivityDnsServers.class) {
                // The DNS servers tile also passes an int extra named "icon", which must equal
                // this exact resource value.
                assertEquals(2131165301, started.getIntExtra("icon", 0));
            }
        }
        // Back on home starts the exit screen instead of closing home.
        home.onBackPressed();
        assertEquals(ExitActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(home.isFinishing());
    }

    @Test
    public void darkThemeChosenInSettingsAppliesAtNextStart() {
        ActivityController<ActivitySettings> settings = Robolectric.buildActivity(ActivitySettings.class).setup();
        // Picking dark only stores the choice; the default night mode is unchanged while settings
        // is open.
        settings.get().findViewById(R.id.radioThemeDark).performClick();
        // Choosing does not switch the running app; the splash applies it at the next start.
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        // Settings is torn down fully before the splash is created, so the choice is read only at
        // the next start.
        settings.pause().stop().destroy();

        // Only created: AppCompat then recreates the splash in night mode, which Robolectric's
        // controller cannot run twice over.
        Robolectric.buildActivity(SplashActivity.class).create();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void exitRatingsAndButtons() {
        // A rating of 2 thanks the user with a toast and opens nothing. A rating of 5 opens a view
        // intent for the app's store page.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        RatingBar ratingBar = exit.findViewById(R.id.ratingBar);
        ratingBar.setRating(2f);
        assertEquals("Thanks For Your FeedBack", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(exit).getNextStartedActivity());
        ratingBar.setRating(5f);
        Intent store = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=mywifi.android.speed.test", store.getDataString());

        // The no button goes back to home and closes the exit screen.
        exit.findViewById(R.id.no_btn).performClick();
        assertEquals(ActivityMainHome.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(exit.isFinishing());

        // A second exit screen is built because the first is already finishing. Yes closes it and
        // starts nothing.
        ExitActivity leaving = Robolectric.buildActivity(ExitActivity.class).setup().get();
        leaving.findViewById(R.id.yes_btn).performClick();
        assertTrue(leaving.isFinishing());
        assertNull(shadowOf(leaving).getNextStartedActivity());
    }

    /**
     * The static fields are cleared by reflection, then BillingManager is built on this test's
     * Application so its client and preferences belong to it.
     */
    @Test
    public void removeAdsTapStaysUnpaidAndOnlyTheStorePurchaseSetsPremium() throws Exception {
        // BillingManager's client and AppPreferences are built once per process; Robolectric makes a
        // new Application per test, so they are rebuilt on this test's one.
        for (Field field : new Field[]{BillingManager.class.getDeclaredField("billingClient"),
                AppPreferences.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        new BillingManager(RuntimeEnvironment.getApplication());
        AdsRemovedActivity ads = Robolectric.buildActivity(AdsRemovedActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        // Tapping the purchase view only starts the billing flow; premium stays false in both
        // BillingManager and the stored preferences until a purchase arrives.
        ads.findViewById(R.id.pruchase_dailog).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(BillingManager.isPremium());
        assertFalse(AppPreferences.getInstance(ads).isPremium());

        // The purchase JSON names the remove_ads_wifi product with purchaseState 0; delivering it
        // through the client's listener sets premium once the main looper runs.
        BillingClient.deliverPurchaseForTest(new Purchase(
                "{\"productIds\":[\"remove_ads_wifi\"],\"purchaseToken\":\"t1\",\"purchaseState\":0,\"acknowledged\":false}", "sig"));
        shadowOf(getMainLooper()).idle();
        assertTrue(BillingManager.isPremium());
        // The next start reads premium back from the stored preferences.
        new BillingManager(ads);
        assertTrue(BillingManager.isPremium());
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if it is
     * absent from the activity's views.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
