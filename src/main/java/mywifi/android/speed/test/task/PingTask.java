/*
 * Runs the system ping binary on its own thread once start() is called. It scans each output line
 * for a "time=" value and hands every value to the SpeedView through a Handler bound to the main
 * looper. The handler is created with the object, so construction may happen on any thread.
 * Failures of the process or its output are swallowed, and the finish callback is still posted
 * afterward.
 */
package mywifi.android.speed.test.task;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mywifi.android.speed.test.fragment.speed.SpeedView;

/**
 * Pings the host count times with /system/bin/ping and reports each reply's round trip in ms,
 * then the end of the run, on the main thread.
 */
public class PingTask extends Thread {
    /**
     * Captures the digits and dots after "time=", so "time=12.3 ms" yields 12.3; lines without it
     * are skipped.
     */
    private static final Pattern TIME = Pattern.compile("time=([0-9.]+)");
    private final String host;
    private final int count;
    private final SpeedView speedView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PingTask(String host, int count, SpeedView speedView) {
        this.host = host;
        this.count = count;
        this.speedView = speedView;
    }

    @Override
    public void run() {
        try {
            Process process = Runtime.getRuntime().exec("/system/bin/ping -c " + count + " " + host);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = TIME.matcher(line);
                if (matcher.find()) {
                    final double ms = Double.parseDouble(matcher.group(1));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            speedView.onPingProgress(ms);
                        }
                    });
                }
            }
            process.waitFor();
        } catch (Exception ignored) {
        }
        // Posted after the catch so a failed exec still ends the run; it comes from the same
        // thread through the same handler, so it runs after every progress post.
        handler.post(new Runnable() {
            @Override
            public void run() {
                speedView.onPingFinished();
            }
        });
    }
}
