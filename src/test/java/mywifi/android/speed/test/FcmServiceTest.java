/*
 * Each test builds a message with message() and passes it to deliver(), which resolves and runs
 * the manifest's handler under Robolectric; the test then checks what was posted. The cases vary
 * long_desc and app_url. A long_desc of "see inner page" with a store link to another package
 * opens SplashActivity. Links to missing or disabled packages, or outside the store, open the
 * link. A link to the app's own package, or a missing app_url, posts nothing.
 */
package mywifi.android.speed.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Push messages delivered to the running app as FCM delivers them: the MESSAGING_EVENT intent, data
 * as string extras, to the service the manifest names for it. Icon and feature images point at the
 * stand-in server; nothing here waits for them.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {
    /**
     * Store details URL; tests append a package name after "id=", and the outcome depends on that
     * package.
     */
    private static final String STORE_PREFIX = "https://play.google.com/store/apps/details?id=";

    /** Robolectric does not create the manifest's providers; Android creates PicassoProvider at start. */
    @Before
    public void createPicassoProvider() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * A null argument leaves its extra out, which the cases for a missing long_desc or app_url
     * rely on.
     */
    private static Intent message(String longDesc, String appUrl) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        intent.putExtra("icon", "http://localhost/img/icon.png");
        intent.putExtra("title", "Offers");
        intent.putExtra("short_desc", "A short line");
        if (longDesc != null) {
            intent.putExtra("long_desc", longDesc);
        }
        intent.putExtra("feature", "http://localhost/img/feature.png");
        if (appUrl != null) {
            intent.putExtra("app_url", appUrl);
        }
        return intent;
    }

    /** Starts the service that handles the intent, as the system does, and returns what is posted. */
    private static List<Notification> deliver(Intent message) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Limits resolution to the app's own manifest.
        message.setPackage(app.getPackageName());
        List<ResolveInfo> handlers = app.getPackageManager().queryIntentServices(message, 0);
        // Fails early unless exactly one service declares the action.
        assertEquals(1, handlers.size());
        // Loaded by name from the manifest, so the test runs whichever service is registered for
        // the action.
        Class<? extends Service> service = Class.forName(handlers.get(0).serviceInfo.name).asSubclass(Service.class);
        Robolectric.buildService(service, message).create().startCommand(0, 1);
        // Runs any work the service posted to the main looper before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void assertOpensLink(Notification notification, String appUrl) {
        // Reads the intent wrapped in the PendingIntent without sending it.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(appUrl), opened.getData());
    }

    @Test
    public void innerMessagePostsNotificationThatOpensSplash() throws Exception {
        List<Notification> posted = deliver(message("see inner page", STORE_PREFIX + "com.example.other"));

        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        // channels are named by the message title
        assertEquals("Offers", notification.getChannelId());
        assertEquals(R.layout.notification_app, notification.contentView.getLayoutId());
        // Sending records the activity start on the shadow application, which the next line reads.
        notification.contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Even with a store link present, this message opens the splash screen.
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void linkMessageForMissingPackagePostsNotificationThatOpensLink() throws Exception {
        String appUrl = STORE_PREFIX + "com.example.missing";
        List<Notification> posted = deliver(message("a new app", appUrl));

        assertEquals(1, posted.size());
        assertOpensLink(posted.get(0), appUrl);
    }

    @Test
    public void linkMessageForOwnPackagePostsNothing() throws Exception {
        // The running app's own package name, which the package manager knows as installed.
        String appUrl = STORE_PREFIX + RuntimeEnvironment.getApplication().getPackageName();

        assertTrue(deliver(message("a new app", appUrl)).isEmpty());
    }

    @Test
    public void linkMessageForDisabledPackagePostsNotification() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.disabled";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The package is installed but disabled, and it is treated like a missing one.
        info.applicationInfo.enabled = false;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        String appUrl = STORE_PREFIX + info.packageName;

        List<Notification> posted = deliver(message("a new app", appUrl));

        assertEquals(1, posted.size());
        assertOpensLink(posted.get(0), appUrl);
    }

    @Test
    public void linkMessageWithShortAppUrlPostsNotificationThatOpensLink() throws Exception {
        // A URL without the store prefix is still opened as a link.
        String appUrl = "https://example.com/app";
        List<Notification> posted = deliver(message("a new app", appUrl));

        assertEquals(1, posted.size());
        assertOpensLink(posted.get(0), appUrl);
    }

    @Test
    public void messageWithoutLongDescPostsLinkNotification() throws Exception {
        String appUrl = STORE_PREFIX + "com.example.missing";
        List<Notification> posted = deliver(message(null, appUrl));

        assertEquals(1, posted.size());
        assertOpensLink(posted.get(0), appUrl);
    }

    @Test
    public void messageMissingAppUrlPostsNothing() throws Exception {
        // Without app_url nothing is posted, even when long_desc is present.
        assertTrue(deliver(message("see inner page", null)).isEmpty());
    }
}
