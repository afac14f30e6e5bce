/*
 * Tests home's remote ad settings from start to finish. Each test PUTs a JSON body to the bin URL,
 * builds ActivityMainHome, and then pumps the main looper until RemoteAds' static ids or the
 * cached preference reflect the answer. The before step resets state that outlives a single test:
 * the process lifecycle, the ids (through useLocalIds) and the cached "RemoteAds" preference. The
 * after step deletes the DOWN marker and the stored bin file. Each store call must finish before
 * its activity is built, so that the first request already sees the new body.
 */
package mywifi.android.speed.test.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mywifi.android.speed.test.ActivityMainHome;

/** Remote ad settings: home's onStart asks the JSON bin stand-in (stubs/start.sh) for the config. */
@RunWith(RobolectricTestRunner.class)
public class RemoteAdsTest {
    private static final String BIN = "https://api.npoint.io/YOUR_BIN_ID";
    private static final File DOWN = new File("stubs/run/down/npoint");
    /**
     * Number of dialogs already shown when the test begins, so a test can prove that no new alert
     * appeared by comparing the count against it.
     */
    private int dialogsBefore;

    @Before
    public void processStarted() {
        // ProcessLifecycleOwner is process-wide and counts starts across Robolectric's per-test
        // Applications; bring it to STARTED as a running app with a visible screen is.
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_START);
        // Homes of earlier tests stay started and still observe: let their answers land before this test starts.
        shadowOf(getMainLooper()).idle();
        dialogsBefore = ShadowDialog.getShownDialogs().size();
        RemoteAds.useLocalIds();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("RemoteAds").commit();
    }

    @After
    public void upAgain() {
        DOWN.delete();
        new File("stubs/run/npoint/YOUR_BIN_ID").delete(); // the bin is empty again for the next tests

    }

    @Test
    public void newerCodeShowsUpdateAlertAndStatusTwoTakesRemoteIds() throws Exception {
        // Status 2 with code 20 is expected to switch the app to the remote ids and, because the
        // code is newer, to show the update alert.
        store("{\"status\":2,\"code\":20,\"interstitial\":\"ri\",\"native\":\"rn\",\"banner\":\"rb\"}");
        Robolectric.buildActivity(ActivityMainHome.class).setup();
        waitFor(() -> "rn".equals(RemoteAds.nativeId));
        assertEquals("ri", RemoteAds.interstitialId);
        assertEquals("rb", RemoteAds.bannerId);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("New version of application is available. Please Update to enjoy new features",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void malformedConfigOrUnreachableBinFallsBackToLocalIds() throws Exception {
        String remote = "{\"status\":true,\"code\":15,\"interstitial\":\"ri\",\"native\":\"rn\",\"banner\":\"rb\"}";
        store(remote);
        Robolectric.buildActivity(ActivityMainHome.class).setup();
        waitFor(() -> "rn".equals(RemoteAds.nativeId));
        // Code 15 is not newer than the app: no alert.
        assertEquals(dialogsBefore, ShadowDialog.getShownDialogs().size());

        // A truncated body: the raw text is still cached under "RemoteAds", which is what the wait
        // checks, yet the ids stay at their local values.
        store("{\"status\":2,\"code\":");
        Robolectric.buildActivity(ActivityMainHome.class).setup();
        waitFor(() -> "{\"status\":2,\"code\":".equals(cached()));
        assertEquals("YOUR_NATIVE_AD_UNIT_ID", RemoteAds.nativeId);
        assertEquals("YOUR_BANNER_AD_UNIT_ID", RemoteAds.bannerId);

        store(remote);
        Robolectric.buildActivity(ActivityMainHome.class).setup();
        waitFor(() -> "rn".equals(RemoteAds.nativeId));
        // createNewFile returns true only when the marker did not exist, so this assert also
        // proves that the after step removed it.
        assertTrue(DOWN.createNewFile());
        Robolectric.buildActivity(ActivityMainHome.class).setup();
        waitFor(() -> "YOUR_NATIVE_AD_UNIT_ID".equals(RemoteAds.nativeId));
        assertEquals("YOUR_INTERSTITIAL_AD_UNIT_ID", RemoteAds.interstitialId);
    }

    /**
     * The body as the app cached it, or null until a response has been saved.
     */
    private static String cached() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("RemoteAds", null);
    }

    private static void store(String body) throws Exception {
        HttpURLConnection put = (HttpURLConnection) new URL(BIN).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = put.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Integer division keeps only the status class: 204 becomes 2 and then 200, so any 2xx
        // response passes.
        assertEquals(200, put.getResponseCode() / 100 * 100);
        put.disconnect();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of a 25 ms real sleep, about five seconds in all; each round also
        // advances the looper 50 ms so that callbacks posted by the network answer run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
