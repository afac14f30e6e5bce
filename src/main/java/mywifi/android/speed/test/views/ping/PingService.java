/*
 * A foreground service that pings one server in a loop and shows the last round trip as text drawn
 * into the notification's large icon, colored by range. Each start command reads the "server" and
 * "active" extras and posts notification 1. It then either starts a new ping thread or, when
 * paused, leaves none running. The running and pingThread fields are shared with the loop:
 * onDestroy clears running, and a later start replaces pingThread; either one ends the current
 * loop.
 */
package mywifi.android.speed.test.views.ping;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import mywifi.android.speed.test.R;

public class PingService extends Service {
    boolean paused;
    boolean running;
    /**
     * Pause between pings; since ping is capped at one second, a cycle takes about 5 to 6 s.
     */
    int intervalMs = 5000;
    String server;
    /**
     * The last rounded result: -1 for loss, 0 for failure, otherwise milliseconds.
     */
    long pingMs;
    NotificationManager notificationManager;
    String pingLabel;
    /**
     * Volatile because the loop thread compares itself to this field while start commands on the
     * main thread replace it.
     */
    volatile Thread pingThread;

    /**
     * Draws the label centered at x=50 on a transparent 100 by 100 bitmap with "ms" below it.
     * Labels of 3 or more characters use size 50 instead of 70, so "150" is drawn smaller than
     * "DC".
     */
    private Bitmap createTextBitmap(String text) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFakeBoldText(true);
        p.setTextSize(70);
        p.setTextAlign(Paint.Align.CENTER);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (text.length() >= 3) {
            p.setTextSize(50);
        }
        canvas.drawText(text, 50f, 50f, p);
        p.setTextSize(55);
        p.setFakeBoldText(false);
        canvas.drawText("ms", 50f, 100, p);
        return bitmap;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        // The loop is not interrupted; it sees the cleared flag after its current ping and sleep.
        running = false;
        super.onDestroy();
    }

    /**
     * Returns the reply time in ms, -1.0 when ping exits with status 1, and 0.0 when anything
     * throws, including output that cannot be parsed.
     */
    public Double pingHost(String host) {
        String line;
        Process process;
        StringBuilder serverOutput;
        try {
            // -c 1 sends a single probe, and -w 1 ends ping after one second whether or not a
            // reply came.
            process = Runtime.getRuntime().exec("/system/bin/ping -w 1 -c 1 " + host);
            BufferedReader serverReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            serverOutput = new StringBuilder();
            process.waitFor();
            // Status 1 is read as packet loss; any other status goes on to parsing.
            if (process.exitValue() == 1) {
                return -1.0;
            } else {
                while ((line = serverReader.readLine()) != null) {
                    serverOutput.append(line).append("\n");
                }
                serverReader.close();
                // Takes the text between "time=" and the first "ms" after it, e.g. "time=23.4 ms"
                // gives "23.4 ", which parseDouble accepts because it trims whitespace.
                return Double.parseDouble(serverOutput.substring(serverOutput.indexOf("time=") + 5, serverOutput.indexOf("ms", serverOutput.indexOf("time="))));
            }
        } catch (Exception e) {
            return 0.0;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        running = true;
        // A null intent or action skips the switch; a null intent (the system restarting the
        // sticky service) is read below as a start with no extras.
        String action = intent != null && intent.getAction() != null ? intent.getAction() : null;
        if (action != null) {
            switch (action.hashCode()) {
                case 94756344:
                    // Close stops the service but does not return, so the code below still posts
                    // the notification. Its intent has no "active" extra, so no thread starts.
                    if (action.equals("close")) {
                        stopSelf();
                        break;
                    }
                    break;
            }
        }
        server = intent != null ? intent.getStringExtra("server") : null;
        // Only an "active" extra of false starts pinging; a missing extra or a null intent gives
        // the paused notification.
        paused = intent == null || intent.getBooleanExtra("active", true);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel must exist before posting on API 26 and later; creating an existing id
            // again leaves that channel in place.
            notificationManager.createNotificationChannel(new NotificationChannel("1", "Ping Monitor", NotificationManager.IMPORTANCE_LOW));
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(getBaseContext(), "1");
        builder.setSmallIcon(R.drawable.ic_baseline_notifications);
        if (paused) {
            builder.setContentTitle("Monitor Paused");
            builder.setContentText("will resume when app is closed");
            builder.setShowWhen(false);
        } else {
            // A placeholder icon until the loop's first result replaces it.
            builder.setLargeIcon(createTextBitmap("\u21BB"));
            builder.setSubText("Server: " + server);
            builder.setContentText("Expand to change settings");
            builder.setColor(getResources().getColor(R.color.lost));
            builder.setColorized(false);
            builder.setShowWhen(false);
            builder.setOnlyAlertOnce(true);
            Intent i = new Intent(this, MainPingActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            // Close sends this service the "close" action handled above; Change Server opens
            // MainPingActivity with the action "change".
            builder.addAction(0, "Close", PendingIntent.getService(getBaseContext(), 0, new Intent(this, getClass()).setAction("close"), PendingIntent.FLAG_UPDATE_CURRENT));
            builder.addAction(0, "Change Server", PendingIntent.getActivity(getApplicationContext(), 0, new Intent(this, MainPingActivity.class).setAction("change"), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setOngoing(true);
        // Uses the same id 1 as the loop's notify calls, so each update replaces this
        // notification.
        startForeground(1, builder.build());
        // Each start command ends the loop of the one before, so a paused start stops the pinging
        // and an unpaused one leaves only its own loop posting.
        pingThread = null;
        if (!this.paused) {
            pingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Stops when onDestroy clears running or a later start command replaces this
                    // thread; each thread posts with the builder of its own start command.
                    while (running && pingThread == Thread.currentThread()) {
                        // Math.round of the -1.0 and 0.0 sentinels gives -1 and 0, which the
                        // labels below map to "PL" and "DC"; a reply under 1 ms counts as 1.
                        double ms = pingHost(server);
                        pingMs = ms > 0 && ms < 1 ? 1 : Math.round(ms);
                        pingLabel = String.valueOf(pingMs);
                        if (pingLabel.equals("0")) {
                            pingLabel = "DC";
                        } else if (pingLabel.equals("-1")) {
                            pingLabel = "PL";
                        }
                        // Colors set next: lost for -1 or 0, good up to 100, acceptable from 101
                        // to 150, bad above 150. For example, 120 gives acceptable.
                        builder.setLargeIcon(createTextBitmap(pingLabel));
                        // Set color according to ping

                        builder.setColor(pingMs == -1 || pingMs == 0 ? getResources().getColor(R.color.lost)
                                : pingMs > 100 && pingMs <= 150 ? getResources().getColor(R.color.acceptable) : pingMs > 150 ? getResources().getColor(R.color.bad) : getResources().getColor(R.color.good));
                        // Checked again after the ping so that a thread replaced during the ping
                        // does not overwrite the notification of the newer start.
                        if (pingThread == Thread.currentThread()) {
                            notificationManager.notify(1, builder.build());
                        }
                        try {
                            Thread.sleep(intervalMs);
                        } catch (Exception e) {
                            // An interrupted sleep is printed and the loop goes on.
                            e.printStackTrace();
                        }
                    }
                }
            });
            pingThread.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
