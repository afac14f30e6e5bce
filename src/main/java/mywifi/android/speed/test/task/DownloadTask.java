/*
 * Measures download throughput on its own thread. run starts four pooled workers that keep
 * reopening the same URL and add every byte read to a shared counter, until 10 seconds pass or
 * cancel is called. The average over the whole run becomes the final speed. The view hears
 * onDownloadFinished on the main thread unless the task was cancelled, and getCurrentSpeed can be
 * polled from another thread in the meantime.
 */
package mywifi.android.speed.test.task;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import mywifi.android.speed.test.fragment.speed.SpeedView;

/**
 * Measures download speed with four workers that each fetch the file repeatedly for about 10
 * seconds; the twin of UploadTask.
 */
public class DownloadTask extends Thread {
    private final AtomicLong totalBytes = new AtomicLong();
    private volatile boolean cancelled = false;
    /**
     * Read by the workers and by pollers; 0 means the run has not started yet.
     */
    private volatile long startTime;
    private double speedMbps;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SpeedView speedView;
    public String url;

    public DownloadTask(String url, SpeedView speedView) {
        this.url = url;
        this.speedView = speedView;
    }

    private double roundTo(double value) {
        try {
            return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
        } catch (Exception unused) {
            return 0.0;
        }
    }

    private double mbps(long bytes, long millis) {
        // Bytes times 8, divided by 1000 and then by the milliseconds, is megabits per second:
        // 12,500,000 bytes in 10,000 ms gives 10.0. A zero span gives 0 rather than dividing by
        // zero.
        return millis <= 0 ? 0.0 : bytes * 8.0 / 1000.0 / millis;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public double getSpeedMbps() {
        return roundTo(speedMbps);
    }

    /** Average since the start in megabits per second; 0 before the run starts. */
    public double getCurrentSpeed() {
        if (startTime == 0) return 0.0;
        return roundTo(mbps(totalBytes.get(), System.currentTimeMillis() - startTime));
    }

    @Override
    public void run() {
        try {
            final URL file = new URL(url);
            // Set before any worker starts, so all four share one 10-second window.
            startTime = System.currentTimeMillis();
            ExecutorService executor = Executors.newFixedThreadPool(4);
            for (int i = 0; i < 4; i++) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        byte[] buffer = new byte[8192];
                        while (!cancelled && System.currentTimeMillis() - startTime < 10000) {
                            try {
                                HttpURLConnection connection = (HttpURLConnection) file.openConnection();
                                InputStream in = connection.getInputStream();
                                int read;
                                while ((read = in.read(buffer)) != -1) {
                                    totalBytes.addAndGet(read);
                                    // Checked after every read, so a long file stops at the
                                    // deadline or on cancel instead of running to its end.
                                    if (cancelled || System.currentTimeMillis() - startTime >= 10000) break;
                                }
                                in.close();
                            } catch (Exception unused) {
                                try {
                                    // A failed request waits 100 ms before retrying; an interrupt
                                    // ends this worker.
                                    Thread.sleep(100);
                                } catch (InterruptedException ignored) {
                                    return;
                                }
                            }
                        }
                    }
                });
            }
            executor.shutdown();
            // Polls every 100 ms; a cancel ends the wait without waiting for the workers to stop.
            while (!executor.isTerminated() && !cancelled) {
                Thread.sleep(100);
            }
            speedMbps = mbps(totalBytes.get(), System.currentTimeMillis() - startTime);
        } catch (Exception unused) {
        }
        // A bad URL or other error still reaches the view, with a speed of 0, but a cancelled run
        // posts nothing.
        if (!cancelled) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    speedView.onDownloadFinished();
                }
            });
        }
    }
}
