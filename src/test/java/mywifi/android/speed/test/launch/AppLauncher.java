package mywifi.android.speed.test.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mywifi.android.speed.test.SplashActivity;

/**
 * The start: Robolectric plays Android's part. It launches SplashActivity as the launcher would, runs the main
 * looper in step with real time, starts each activity the app asks for, and prints every new screen (activity name
 * and visible texts) with a PNG of it under target/launch/. Steps come from -Dsteps="a,b=c,...": a view id to tap,
 * id=text to type, "back", "allow" (the permission dialog's Allow), "restart" (a new start from the launcher icon), or "wait:N" seconds. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppLauncher {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int serviceStarts;
    private final File out = new File(System.getProperty("launch.dir", "target/launch"));
    private View shownScreen;
    private String shownTexts = "";
    private int shots;
    private long clock;

    @Test
    public void start() throws Exception {
        out.mkdirs();
        for (File old : out.listFiles()) {
            old.delete();
        }
        // Frames come at the display's pace as real time passes, so endless animations don't hold the looper.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        emulateWifi();
        installProviders();
        launch();
        String steps = System.getProperty("steps", "").trim();
        for (String step : steps.isEmpty() ? new String[0] : steps.split(",")) {
            step = step.trim();
            if (stack.isEmpty()) {
                break; // the app has closed
            }
            System.out.println("\n>>> step: " + step);
            if (step.startsWith("wait:")) {
                run(Long.parseLong(step.substring(5)) * 1000);
                continue;
            }
            if (step.equals("restart")) {
                while (!stack.isEmpty()) {
                    stack.pop().pause().stop().destroy();
                }
                launch();
                continue;
            } else if (step.equals("allow")) {
                // The system's permission dialog: the user allows what the screen asked for last.
                ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
                if (asked != null) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                    int[] granted = new int[asked.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
                    top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                }
            } else if (step.equals("back")) {
                top().onBackPressed();
            } else {
                int eq = step.indexOf('=');
                View v = find(eq < 0 ? step : step.substring(0, eq));
                if (v == null) {
                    System.out.println("!!! no visible view with id " + step);
                } else if (eq < 0) {
                    // A tap lands on the innermost clickable view under the finger.
                    while (!v.isClickable() && v.getParent() instanceof View) {
                        v = (View) v.getParent();
                    }
                    v.performClick();
                } else {
                    ((EditText) v).setText(step.substring(eq + 1));
                }
            }
            run(3000);
        }
        if (!stack.isEmpty()) {
            run(1000);
        }
    }

    /** Starts the app from its launcher icon and lets it run for a few seconds. */
    private void launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        stack.push(Robolectric.buildActivity(SplashActivity.class, launch).setup());
        clock = System.currentTimeMillis(); // the app's time starts now, not while the host was setting up
        run(4000);
    }

    /** Creates the content providers the manifest declares, as Android does when the app's process starts. */
    @SuppressWarnings("unchecked")
    private void installProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    /** The emulated device's network state: Wi-Fi on and connected, on a small subnet of this machine. */
    private void emulateWifi() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"StandInWifi\"");
        shadowOf(info).setBSSID("00:1a:11:22:33:44");
        shadowOf(info).setMacAddress("00:1a:11:aa:bb:cc");
        shadowOf(info).setRssi(-55);
        shadowOf(info).setLinkSpeed(72);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f; // 127.0.0.1/29, first byte lowest as the device stores it
        dhcp.netmask = 0xf8ffffff;
        shadowOf(wifi).setDhcpInfo(dhcp);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(network);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        // Android keeps the Wi-Fi state broadcast sticky: each receiver gets it when it registers.
        app.sendStickyBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
    }

    /** Runs the main looper in step with real time, starting and finishing activities as Android would. */
    private void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
            clock = now;
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                startService(next);
            }
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
                ServiceController<? extends Service> stopped = services.remove(next.getComponent().getClassName());
                if (stopped != null) {
                    stopped.destroy();
                }
            }
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                open(next);
            }
            ActivityController<? extends Activity> before = stack.peek();
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing()) {
                    stack.remove(c);
                    (c == before ? c.pause().stop() : c).destroy();
                }
            }
            if (!stack.isEmpty() && stack.peek() != before) {
                stack.peek().restart().resume();
            }
            if (stack.isEmpty()) {
                System.out.println("=== the app has closed");
                return;
            }
            show();
            Thread.sleep(30);
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("=== intent to outside the app: " + intent);
            return;
        }
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
        clock = System.currentTimeMillis();
    }

    /** Creates the service on its first start and hands it each start command, as Android does. */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, service);
        }
        service.withIntent(intent).startCommand(0, ++serviceStarts);
    }

    private Activity top() {
        return stack.peek().get();
    }

    private View screenRoot() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        if (dialog != null && dialog.isShowing() && owner == top()) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    /** Prints the screen when the activity, its dialog or its texts have changed, with a PNG of it. */
    private void show() throws Exception {
        View root = screenRoot();
        View shot = root.getRootView();
        if (shot.getWidth() == 0 || shot.getHeight() == 0) {
            return; // not laid out yet: the next frame will
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        String joined = String.join(" | ", texts);
        if (root == shownScreen && joined.equals(shownTexts)) {
            return;
        }
        shownScreen = root;
        shownTexts = joined;
        boolean dialog = root != top().getWindow().getDecorView();
        File png = new File(out, String.format("%03d-%s%s.png", ++shots, top().getClass().getSimpleName(),
                dialog ? "-dialog" : ""));
        Bitmap bitmap = Bitmap.createBitmap(shot.getWidth(), shot.getHeight(), Bitmap.Config.ARGB_8888);
        shot.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("=== screen: " + top().getClass().getName() + (dialog ? " (dialog)" : ""));
        System.out.println("    texts: " + joined);
        System.out.println("    png: " + png.getPath());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private View find(String idName) {
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            return null;
        }
        View v = screenRoot().findViewById(id);
        return v != null ? v : top().findViewById(id);
    }
}
