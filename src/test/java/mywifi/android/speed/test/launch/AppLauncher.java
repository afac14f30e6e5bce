package mywifi.android.speed.test.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mywifi.android.speed.test.SplashActivity;

/**
 * The start: Robolectric plays Android's part. It launches SplashActivity as the launcher would, runs the main
 * looper in step with real time, starts each activity the app asks for, and prints every new screen (activity name
 * and visible texts) with a PNG of it under target/launch/, and each toast and notification of the app. Steps come
 * from -Dsteps="a,b=c,...": a view id or visible text to tap, id=text to type (or id=N stars on a rating bar), "back",
 * "allow" (the permission dialog's Allow), "restart" (a new start from the launcher icon), "notification:TEXT" (tap
 * a notification or its action), "push:key=value;key=value" (a push message), or "wait:N" seconds. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = AppLauncher.TaskActivityShadow.class)
public class AppLauncher {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The latest start id per service class, compared with the id a service passes to stopSelf.
     */
    private final Map<String, Integer> lastStartIds = new HashMap<>();
    private int serviceStarts;
    private int toastsShown;
    private final Map<Integer, Notification> notifications = new HashMap<>();
    private final Map<Integer, String> notificationLooks = new HashMap<>();
    private final File out = new File(System.getProperty("launch.dir", "target/launch"));
    private View shownScreen;
    private String shownTexts = "";
    private int shots;
    /**
     * The main looper's time was last advanced to this wall-clock moment.
     */
    private long clock;

    @Test
    public void start() throws Exception {
        out.mkdirs();
        // Files of an earlier run go first, so numbering starts again at 001.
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
        // Steps split on commas, so a step can't contain one; an empty property gives no steps.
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
                    // Only activities are torn down: services, notifications and the toast count
                    // carry over into the new launch.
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
            } else if (step.startsWith("notification:")) {
                tapNotification(step.substring(13));
            } else if (step.startsWith("push:")) {
                push(step.substring(5));
            } else {
                int eq = step.indexOf('=');
                // eq > 0 requires a non-empty id before '='. If that id is not found, the whole
                // step is looked up as an id or text to tap.
                View v = eq > 0 ? findId(step.substring(0, eq)) : null;
                if (v == null) {
                    eq = -1;
                    v = find(step);
                }
                if (v == null) {
                    System.out.println("!!! no visible view with id or text " + step);
                } else if (eq < 0) {
                    tap(v);
                } else if (v instanceof RatingBar) {
                    rate((RatingBar) v, Float.parseFloat(step.substring(eq + 1)));
                } else {
                    ((EditText) v).setText(step.substring(eq + 1));
                }
            }
            // Each step is followed by three seconds of running; wait and restart skip this, as
            // they run the app themselves.
            run(3000);
        }
        // A last second lets the output of the final step be printed.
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
        // getTypeName() reads this field.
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
            // Idles only the wall time since the looper was last advanced, so the app's clock
            // keeps pace with real time; Math.max keeps the span from going negative.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - clock)));
            clock = now;
            Intent next;
            // The app stops a service before it starts it anew (Robolectric keeps the two in separate lists).
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
                destroyService(next.getComponent().getClassName());
            }
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                startService(next);
            }
            // Iterates a copy because destroyService removes entries from the map.
            for (String name : new ArrayList<>(services.keySet())) {
                // stopSelf(startId) stops the service only when startId is its latest start, as on Android.
                ShadowService service = shadowOf(services.get(name).get());
                if (service.isStoppedBySelf()
                        && (service.getStopSelfId() == 0 || service.getStopSelfId() == lastStartIds.get(name))) {
                    destroyService(name);
                }
            }
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                open(next);
            }
            if (TaskActivityShadow.affinityFinished) {
                // finishAffinity closes every activity of the task, not just the caller.
                TaskActivityShadow.affinityFinished = false;
                for (ActivityController<? extends Activity> c : stack) {
                    c.get().finish();
                }
            }
            relaunchRecreated();
            ActivityController<? extends Activity> before = stack.peek();
            // Only the activity that was on top before this pass is resumed, so only it needs
            // pause and stop before destroy; those below were already stopped by open(). Iterates
            // a copy because the stack is changed inside the loop.
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                if (c.get().isFinishing()) {
                    stack.remove(c);
                    (c == before ? c.pause().stop() : c).destroy();
                }
            }
            // The new top was stopped when the activity above it opened, so it comes back through
            // restart and resume, as on Android.
            if (!stack.isEmpty() && stack.peek() != before) {
                stack.peek().restart().resume();
            }
            if (stack.isEmpty()) {
                System.out.println("=== the app has closed");
                return;
            }
            showToasts();
            showNotifications();
            show();
            // 30 ms between passes, about two 16 ms frames.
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
        // setup() runs create, start and resume. Resetting the clock afterwards keeps the time
        // setup took from being replayed at once as idle time on the next pass.
        stack.push(Robolectric.buildActivity(type, intent).setup());
        clock = System.currentTimeMillis();
    }

    /**
     * Relaunches each activity that asked to be recreated, once however often it asked: the old instance saves its
     * state and is destroyed; a new one of the same class and intent starts from that state in its place.
     */
    private void relaunchRecreated() {
        if (TaskActivityShadow.recreateAsked.isEmpty()) {
            return;
        }
        // Copying and clearing first means recreate() calls made by the new instances during setup
        // wait for the next pass, and a set counts many calls from one activity once.
        Set<Activity> asked = new HashSet<>(TaskActivityShadow.recreateAsked);
        TaskActivityShadow.recreateAsked.clear();
        // Deque order runs from the top down, so index 0 is the resumed activity and the only one
        // that needs pause and stop before saving its state; new ones below are stopped to match.
        List<ActivityController<? extends Activity>> task = new ArrayList<>(stack);
        for (int i = 0; i < task.size(); i++) {
            ActivityController<? extends Activity> old = task.get(i);
            // A finishing activity is left to the finishing pass, which destroys it rather than
            // bringing it back.
            if (!asked.contains(old.get()) || old.get().isFinishing()) {
                continue;
            }
            Bundle state = new Bundle();
            (i == 0 ? old.pause().stop() : old).saveInstanceState(state).destroy();
            ActivityController<? extends Activity> fresh =
                    Robolectric.buildActivity(old.get().getClass(), old.get().getIntent()).setup(state);
            task.set(i, i == 0 ? fresh : fresh.pause().stop());
        }
        // addAll appends at the tail, so the stack keeps the top-first order of the list.
        stack.clear();
        stack.addAll(task);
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
        // One counter across all services, so start ids only grow and never repeat; comparing
        // against the latest one is all the stop check needs.
        lastStartIds.put(name, ++serviceStarts);
        service.withIntent(intent).startCommand(0, serviceStarts);
    }

    /** Destroys a stopped service; Android takes its foreground notification down with it. */
    private void destroyService(String name) {
        ServiceController<? extends Service> stopped = services.remove(name);
        if (stopped == null) {
            return;
        }
        ShadowService shadow = shadowOf(stopped.get());
        stopped.destroy();
        // Only a service still in the foreground has its notification taken down; one that already
        // left the foreground has decided its notification's fate itself.
        if (shadow.getLastForegroundNotification() != null && !shadow.isForegroundStopped()) {
            notificationManager().cancel(shadow.getLastForegroundNotificationId());
        }
    }

    /** Delivers a push message as Firebase Cloud Messaging does: an intent to the app's messaging service. */
    private void push(String data) {
        Context app = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        for (String pair : data.split(";")) {
            int eq = pair.indexOf('=');
            // Each pair needs an '='; without one, substring(0, -1) throws
            // StringIndexOutOfBoundsException.
            message.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        // The app must declare a service for the messaging action, or resolveService yields null
        // here.
        message.setClassName(app, app.getPackageManager().resolveService(message, 0).serviceInfo.name);
        app.startService(message);
    }

    /** A tap lands on the innermost clickable view under the finger; a list hands a tap on a row to its item click. */
    private static void tap(View v) {
        // Climbing stops at a row of a list, so the row goes to the list's item click instead of a
        // clickable ancestor.
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (!v.isClickable() && v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
    }

    /** Sets the rating as a touch on the bar does, so its listener sees fromUser true. */
    private static void rate(RatingBar bar, float stars) {
        // Progress is in the bar's own units: with max 10 and 5 stars, 3.5 stars gives progress 7.
        int progress = Math.round(stars * bar.getMax() / bar.getNumStars());
        ReflectionHelpers.callInstanceMethod(bar, "onStartTrackingTouch");
        // The hidden call is used because its true flag reaches the listener as fromUser; the
        // public setter reports false.
        ReflectionHelpers.callInstanceMethod(bar, "setProgressInternal", ClassParameter.from(int.class, progress),
                ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
        ReflectionHelpers.callInstanceMethod(bar, "onStopTrackingTouch");
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Taps the app's notification whose title or text is the given text, or the action of that title. */
    private void tapNotification(String text) throws Exception {
        for (StatusBarNotification posted : notificationManager().getActiveNotifications()) {
            Notification n = posted.getNotification();
            // A match on title, text or subtext wins over actions; both compare ignoring case.
            PendingIntent tapped = notificationTexts(n, null).stream().anyMatch(text::equalsIgnoreCase)
                    ? n.contentIntent : null;
            for (int i = 0; tapped == null && n.actions != null && i < n.actions.length; i++) {
                if (text.equalsIgnoreCase(String.valueOf(n.actions[i].title))) {
                    tapped = n.actions[i].actionIntent;
                }
            }
            if (tapped != null) {
                // Whatever the intent starts is picked up by the next pass of run(), like any
                // other start.
                tapped.send();
                return;
            }
        }
        System.out.println("!!! no notification or action " + text);
    }

    /** The texts a notification shows: title, text and subtext, or those of its custom view (drawn into picture). */
    private static List<String> notificationTexts(Notification n, Bitmap[] picture) {
        Context app = RuntimeEnvironment.getApplication();
        List<String> texts = new ArrayList<>();
        for (String key : new String[] {Notification.EXTRA_TITLE, Notification.EXTRA_TEXT, Notification.EXTRA_SUB_TEXT}) {
            CharSequence text = n.extras.getCharSequence(key);
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (n.contentView != null) {
            // 360 px is the screen width: the w360dp qualifier at mdpi makes one dp one pixel.
            View custom = n.contentView.apply(app, new FrameLayout(app));
            custom.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            custom.layout(0, 0, custom.getMeasuredWidth(), custom.getMeasuredHeight());
            collect(custom, texts);
            if (picture != null && custom.getMeasuredHeight() > 0) {
                picture[0] = Bitmap.createBitmap(360, custom.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                custom.draw(new Canvas(picture[0]));
            }
        } else if (picture != null && n.getLargeIcon() != null) {
            // Assumes the large icon loads as a BitmapDrawable.
            picture[0] = ((BitmapDrawable) n.getLargeIcon().loadDrawable(app)).getBitmap();
        }
        return texts;
    }

    /** Prints each notification of the app when it is posted or changes, with a PNG of its icon, and when it goes. */
    private void showNotifications() throws Exception {
        Map<Integer, Notification> posted = new HashMap<>();
        for (StatusBarNotification active : notificationManager().getActiveNotifications()) {
            posted.put(active.getId(), active.getNotification());
        }
        for (Integer id : new ArrayList<>(notifications.keySet())) {
            if (!posted.containsKey(id)) {
                notifications.remove(id);
                notificationLooks.remove(id);
                System.out.println("=== notification " + id + " removed");
            }
        }
        for (Map.Entry<Integer, Notification> entry : posted.entrySet()) {
            Notification n = entry.getValue();
            // The same object as on the last pass is skipped without rendering; a new object that
            // looks the same is filtered by its look below.
            if (notifications.put(entry.getKey(), n) == n) {
                continue;
            }
            Bitmap[] picture = new Bitmap[1];
            String texts = String.join(" | ", notificationTexts(n, picture));
            List<String> actions = new ArrayList<>();
            for (int i = 0; n.actions != null && i < n.actions.length; i++) {
                actions.add(String.valueOf(n.actions[i].title));
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            if (picture[0] != null) {
                picture[0].compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            // The look joins texts, actions and a hash of the PNG, so a change only to the picture
            // is still printed.
            String look = texts + actions + Arrays.hashCode(png.toByteArray());
            if (look.equals(notificationLooks.put(entry.getKey(), look))) {
                continue;
            }
            System.out.println("=== notification " + entry.getKey() + ": " + texts);
            if (!actions.isEmpty()) {
                System.out.println("    actions: " + String.join(" | ", actions));
            }
            if (png.size() > 0) {
                // One counter for screens and notifications, so the files sort in the order things
                // appeared.
                File file = new File(out, String.format("%03d-notification-%d.png", ++shots, entry.getKey()));
                try (FileOutputStream stream = new FileOutputStream(file)) {
                    png.writeTo(stream);
                }
                System.out.println("    png: " + file.getPath());
            }
        }
    }

    /** Prints each toast when it shows. */
    private void showToasts() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // The toast list only grows; the index carried between passes prints each toast once.
        for (; toastsShown < toasts.size(); toastsShown++) {
            Object shadow = Shadow.extract(toasts.get(toastsShown));
            System.out.println("=== toast: " + ReflectionHelpers.getField(shadow, "text"));
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    private View screenRoot() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        // A dialog's context may wrap the activity; unwrapping finds the owner, so a dialog left
        // by a stopped activity is not shown as the current screen.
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
        // A screen is printed again only when its root or its texts change; a change that leaves
        // both alone is not captured.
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
            // Trimmed and flattened to one line so the texts print as a single joined line.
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

    /** The view of that id name, or else the visible view that shows that text, as a finger finds it. */
    private View find(String name) {
        View v = findId(name);
        return v != null ? v : findText(screenRoot(), name);
    }

    private View findId(String idName) {
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        // getIdentifier returns 0 when the app has no id of that name.
        if (id == 0) {
            return null;
        }
        View v = screenRoot().findViewById(id);
        // Falls back to the activity, so a view behind a shown dialog can still be reached by id.
        return v != null ? v : top().findViewById(id);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Android's finishAffinity closes the activities below the caller in its task too; Robolectric's only the caller.
     * recreate() is recorded for the main loop, which relaunches the activity as Android does.
     */
    @Implements(Activity.class)
    public static class TaskActivityShadow extends ShadowActivity {
        /**
         * Set here and read and reset by the main loop on its next pass.
         */
        static boolean affinityFinished;
        static final Set<Activity> recreateAsked = new HashSet<>();
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected void recreate() {
            // Robolectric's own recreate is not called; the main loop relaunches the activity.
            recreateAsked.add(activity);
        }

        @Implementation
        @Override
        protected void finishAffinity() {
            affinityFinished = true;
            // super still finishes the caller; the main loop finishes the others.
            super.finishAffinity();
        }
    }
}
