/*
 * Measures upload speed. run resets a static kilobyte counter, then starts four workers that each
 * POST a 150 KiB zero-filled buffer to the URL again and again for about ten seconds, adding to
 * that counter. While they run, getCurrentSpeed can be polled to turn the counter and startTime
 * into a live rate. Once all workers end or cancel is called, run stores speedMbps for
 * getSpeedMbps and posts to the handler. Because the counter is static, all instances share it.
 */
package mywifi.android.speed.test.task;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.io.DataOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mywifi.android.speed.test.fragment.speed.SpeedView;

public class UploadTask extends Thread {
    double durationSeconds;
    double elapsedSeconds = 0.0;
    double speedMbps;
    long startTime;
    /**
     * Static, so it is shared by the four workers and by every UploadTask instance.
     */
    static int totalKilobytes;
    /**
     * Set by cancel; checked by run's wait loop and by each worker after every post.
     */
    private boolean cancelled = false;
    private Handler handler;
    public String url = "";

    /**
     * Handler() binds to the constructing thread's looper, so construct on the main thread for
     * onUploadFinished to run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    public UploadTask(String url, SpeedView speedView) {
        this.durationSeconds = 0.0;
        this.speedMbps = 0.0;
        this.url = url;
        // Any message reaching this handler triggers the view callback; the null check lets the
        // task run without a view.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if (speedView != null) {
                    speedView.onUploadFinished();
                }
            }
        };
    }

    /**
     * Rounds half-up through BigDecimal, e.g. roundTo(12.3456, 2) gives 12.35; a negative scale
     * throws.
     */
    private double roundTo(double value, int scale) {
        if (scale >= 0) {
            try {
                return new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
            } catch (Exception unused) {
                // new BigDecimal rejects NaN and infinity, which a zero elapsed time produces, so
                // those come back as 0.0.
                return 0.0;
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void cancel() {
        this.cancelled = true;
    }

    /**
     * Stays 0.0 until run has finished, or if run failed before computing the rate.
     */
    public double getSpeedMbps() {
        return roundTo(this.speedMbps, 2);
    }

    public double getCurrentSpeed() {
        double speed = 0.0;
        try {
            new BigDecimal(totalKilobytes);
            if (totalKilobytes < 0) {
                return 0.0;
            }
            double elapsedMillis = System.currentTimeMillis() - this.startTime;
            this.elapsedSeconds = elapsedMillis / 1000.0;
            double kilobytes = totalKilobytes;
            // For example, 1500 KB after 5 s gives 1.5 × 8 / 5 = 2.4 Mbps.
            speed = roundTo(((kilobytes / 1000.0) * 8.0d) / this.elapsedSeconds, 2);
            return speed;
        } catch (Exception unused) {
            return speed;
        }
    }

    @Override
    public void run() {
        try {
            // A malformed URL skips straight to the message send, leaving speedMbps at 0.0.
            URL url = new URL(this.url);
            totalKilobytes = 0;
            this.startTime = System.currentTimeMillis();
            // UploadWorker is passed as a Runnable, so its run executes on one of these four pool
            // threads.
            ExecutorService executor = Executors.newFixedThreadPool(4);
            for (int i = 0; i < 4; i++) {
                executor.execute(new UploadWorker(url));
            }
            // Accepts no more tasks but lets the four workers finish; isTerminated turns true once
            // all of them return.
            executor.shutdown();
            // Polls every 100 ms; cancel exits this loop at once, while each worker stops only
            // after its current post.
            while (true) {
                if (!executor.isTerminated()) {
                    if (!this.cancelled) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException unused) {
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            double elapsedMillis = System.currentTimeMillis() - this.startTime;
            this.durationSeconds = elapsedMillis / 1000.0;
            double kilobytes = totalKilobytes;
            this.speedMbps = ((kilobytes / 1000.0) * 8.0) / this.durationSeconds;
        } catch (Exception unused) {
        }
        // Reached after exceptions too; a cancelled run sends no message, so onUploadFinished is
        // skipped.
        if (!this.cancelled) {
            this.handler.sendMessage(this.handler.obtainMessage());
        }
    }

    class UploadWorker extends Thread {
        URL file;

        public UploadWorker(URL file) {
            this.file = file;
        }

        @Override
        public void run() {
            // 153600 bytes is 150 KiB; the array is never filled, so every post sends zeros.
            byte[] buffer = new byte[153600];
            long workerStart = System.currentTimeMillis();
            HttpURLConnection connection = null;
            while (true) {
                try {
                    // keep posting the buffer until cancelled or 10 seconds have passed
                    while (true) {
                        // Opens a fresh connection for each post.
                        connection = (HttpURLConnection) this.file.openConnection();
                        connection.setDoOutput(true);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Connection", "Keep-Alive");
                        DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
                        dataOutputStream.write(buffer, 0, buffer.length);
                        dataOutputStream.flush();
                        // Waits for the server's reply, so a post is counted only after it has
                        // been answered.
                        connection.getResponseCode();
                        // The four workers add to the shared total concurrently, so each sum is
                        // made under one lock.
                        synchronized (UploadTask.class) {
                            // 153600 / 1024.0 = 150.0, so each post adds 150 units of 1024 bytes,
                            // although the speed formulas divide by 1000.
                            UploadTask.totalKilobytes = (int) (UploadTask.totalKilobytes + (buffer.length / 1024.0));
                        }
                        dataOutputStream.close();
                        connection.disconnect();
                        double elapsedMillis = System.currentTimeMillis() - workerStart;
                        // The cancel and ten-second checks come after each completed post, so a
                        // worker can overrun by one post.
                        if (UploadTask.this.cancelled || !(elapsedMillis / 1000.0 < 10.0)) {
                            return;
                        }
                    }
                } catch (Exception unused) {
                    // Disconnecting also closes the failed request's stream.
                    if (connection != null) connection.disconnect();
                    // Unless cancelled or out of time, the outer loop retries a failed post
                    // immediately.
                    if (UploadTask.this.cancelled || (System.currentTimeMillis() - workerStart) / 1000.0 >= 10.0) {
                        return;
                    }
                }
            }
        }
    }
}
