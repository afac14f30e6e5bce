/*
 * Runs the system ping tool from a terminal-like screen and streams its output into a text view.
 * The run button either starts a ping from the typed arguments, with any "ping " prefix stripped,
 * or stops the running process, and the generator panel builds those arguments from separate
 * fields. runCommand starts the process on one worker thread and readPingOutput drains it on
 * another, so process, outputReader and pingRunning are shared between those threads and the main
 * thread. Each finished or stopped run advances adCounter, which decides when a preloaded
 * interstitial is shown.
 */
package mywifi.android.speed.test.views.ping.terminal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mywifi.android.speed.test.R;
import mywifi.android.speed.test.utils.NativeAdLoader;
import mywifi.android.speed.test.utils.RemoteAds;

public class advanced extends AppCompatActivity {

    TextView consoleOutput;
    EditText commandInput;
    TextView clearButton;
    TextView generatorToggle;
    ConstraintLayout generatorPanel;
    ImageView runButton, fontIncreaseButton, fontDecreaseButton;
    EditText ipUrlInput, packetCountInput, packetSizeInput, timeIntervalInput, timeoutInput, timeToLiveInput;
    CheckBox summaryOnlyCheck, timestampCheck;
    Button generateButton, generateAndRunButton;
    /**
     * Set by the command thread in runCommand and destroyed by the run button when the user stops
     * a run; outputReader wraps its standard output.
     */
    Process process;
    BufferedReader outputReader;
    /**
     * True from the start of a run until the reader loop ends or the user stops it; the reader
     * checks it before each line, and the run button uses it to choose between start and stop.
     */
    Boolean pingRunning = false;
    /**
     * Starts at 3 so the first ended run already passes the modulo-3 test: counts 3, 6 and 9 show
     * an ad if one is loaded, while 4, 5, 7 and 8 only increment.
     */
    int adCounter = 3;
    /**
     * Null while no ad is loaded and right after one is shown; only the load callbacks set it to
     * an ad.
     */
    InterstitialAd interstitialAd = null;

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    public void loadInterstitialAd(){

        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading is asynchronous, so a run that ends before onAdLoaded fires shows nothing but
        // still advances adCounter.
        InterstitialAd.load(this, RemoteAds.interstitialId, adRequest, new InterstitialAdLoadCallback(){
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                advanced.this.interstitialAd = interstitialAd;
            }
        });

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Called after super so the closing transition uses the back animations.
        overridePendingTransition(R.anim.activityback_enter,R.anim.activityback_exit);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        setContentView(R.layout.activity_advanced);


        NativeAdLoader nativeAdLoader = new NativeAdLoader();
        NativeAdView nativeAdView = findViewById(R.id.nativeAdViewBig);
        nativeAdLoader.loadNativeAd(advanced.this, nativeAdView);

        consoleOutput = findViewById(R.id.consolemonitor);
        commandInput = findViewById(R.id.consolecommand);
        runButton = findViewById(R.id.run);
        clearButton = findViewById(R.id.consoleclear);
        generatorToggle = findViewById(R.id.generatorbutton);
        generatorPanel = findViewById(R.id.generator);
        commandInput.requestFocus();
        // The console is output only; keeping it unfocusable leaves focus and the keyboard on
        // commandInput.
        consoleOutput.setShowSoftInputOnFocus(false);
        consoleOutput.setFocusable(false);
        consoleOutput.setTextIsSelectable(false);

        ipUrlInput = findViewById(R.id.console_ipurl);
        packetCountInput = findViewById(R.id.console_numofpackets);
        packetSizeInput = findViewById(R.id.console_packetsize);
        timeIntervalInput = findViewById(R.id.console_timeinterval);
        timeoutInput = findViewById(R.id.console_timeout);
        timeToLiveInput = findViewById(R.id.console_timetolive);
        summaryOnlyCheck = findViewById(R.id.console_summaryonly);
        timestampCheck = findViewById(R.id.console_timestamp);
        generateButton = findViewById(R.id.consolegenerate);
        generateAndRunButton = findViewById(R.id.consolegenerateandrun);
        fontIncreaseButton = findViewById(R.id.consolefontincrease);
        fontDecreaseButton = findViewById(R.id.consolefontdecrease);

        generatorPanel.setVisibility(View.GONE);

        consoleOutput.append("Terminal is ready. Write command or use CMD Generator to start.\n\n");


        runButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String command = commandInput.getText().toString();

                // Removes every "ping " occurrence because runCommand adds the prefix itself:
                // "ping -c 4 host" becomes "-c 4 host" in the field and still runs as "ping -c 4
                // host".
                if (command.contains("ping ")) {
                    command = command.replace("ping ", "");
                    commandInput.setText(command);
                }

                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                // getActiveNetworkInfo returns null when no network is active, so both checks are
                // needed before starting.
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {

                    if (pingRunning == false) {
                        pingRunning = true;
                        // The flag is set before the worker threads start so the while loop in
                        // readPingOutput is entered.
                        runCommand("ping " + command);
                    } else {

                        // Stop path: the same button kills the running process and closes the
                        // stream the reader thread reads from.
                        process.destroy();
                        consoleOutput.append("process stopped by user" + "\n\n");

                        try {
                            outputReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        pingRunning = false;

                        // show an interstitial on every third finished run
                        if (interstitialAd != null) {
                            if (adCounter % 3 == 0) {
                                interstitialAd.show(advanced.this);
                                interstitialAd = null;
                                loadInterstitialAd();
                            }
                        }
                        adCounter++;

                    }

                } else {

                    consoleOutput.append("No Internet Connection" + "\n\n");

                }


            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                consoleOutput.setText("");

            }
        });


        generatorToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Visibility is the open/closed state: GONE opens the panel with a slide-down
                // animation and renames the toggle, and any other value closes it.
                if (generatorPanel.getVisibility() == View.GONE) {
                    generatorPanel.setVisibility(View.VISIBLE);
                    generatorPanel.startAnimation(AnimationUtils.loadAnimation(advanced.this, R.anim.slide_down));
                    generatorToggle.setText("close Generator");
                } else {
                    generatorPanel.setVisibility(View.GONE);
                    generatorPanel.startAnimation(AnimationUtils.loadAnimation(advanced.this, R.anim.slide_up));
                    generatorToggle.setText("Cmd Generator");
                }

            }
        });

        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String command = "";

                // Each non-empty field adds its flag, its value and a space, and empty fields add
                // nothing, so flags always appear in this fixed order.
                command = command.concat(packetCountInput.getText().toString().isEmpty() ? "" : "-c " + packetCountInput.getText() + " ");
                command = command.concat(packetSizeInput.getText().toString().isEmpty() ? "" : "-s " + packetSizeInput.getText() + " ");
                command = command.concat(timeIntervalInput.getText().toString().isEmpty() ? "" : "-i " + timeIntervalInput.getText() + " ");
                command = command.concat(timeoutInput.getText().toString().isEmpty() ? "" : "-w " + timeoutInput.getText() + " ");
                command = command.concat(timeToLiveInput.getText().toString().isEmpty() ? "" : "-t " + timeToLiveInput.getText() + " ");
                // Summary-only needs a count: if "-c" is already present only "-q " is added,
                // otherwise "-c 1 -q " is; count 4 with host gives "-c 4 -q host", and an empty
                // count gives "-c 1 -q host".
                command = command.concat(command.contains("-c") ? (summaryOnlyCheck.isChecked() ? "-q " : "") : (summaryOnlyCheck.isChecked() ? "-c 1 -q " : ""));
                command = command.concat(timestampCheck.isChecked() ? "-D " : "");
                // The target comes after all flags; if it is empty, the command ends with a
                // trailing space.
                command = command.concat(ipUrlInput.getText().toString().isEmpty() ? "" : ipUrlInput.getText().toString());

                commandInput.setText(command);

            }
        });


        generateAndRunButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Order matters: generate fills commandInput, run then reads it, and the toggle
                // flips the panel, closing it if it was open.
                generateButton.performClick();

                runButton.performClick();

                generatorToggle.performClick();

            }
        });

        fontIncreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getTextSize returns pixels, so the size is set in pixel units to step by 5 px.
                consoleOutput.setTextSize(TypedValue.COMPLEX_UNIT_PX, consoleOutput.getTextSize() + 5f);

            }
        });

        fontDecreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                consoleOutput.setTextSize(TypedValue.COMPLEX_UNIT_PX, consoleOutput.getTextSize() - 5f);

            }
        });

        loadInterstitialAd();

    }

    /**
     * Runs on the reader thread from runCommand and reads ping's output line by line, prepending
     * lost-packet markers for sequence gaps and posting each line to the console on the main
     * thread. After the loop it reports an unreachable target if nothing was read and advances the
     * ad counter.
     */
    public void readPingOutput() {
        try {
            // Next expected sequence number, starting at 1.
            int lastSeqNum = 1;
            boolean outputGot = false;

            Looper.prepare();

            while (pingRunning) {

                // Waits half a second before each read, so lines are appended at most about twice
                // a second.
                Thread.sleep(500);

                // Blocks until ping prints a line; null means the stream has ended, which breaks
                // the loop.
                String lastCmdOutput = outputReader.readLine();

                if (lastCmdOutput != null) {

                    if (lastCmdOutput.contains("_seq")) {

                        // a gap in the sequence numbers means packets were lost
                        int currentSeqNum = Integer.parseInt(
                                lastCmdOutput.substring(
                                        lastCmdOutput.indexOf("seq=") + 4
                                ).split(" ")[0]
                        );
                        // Takes the digits after "seq=" up to the next space; with lastSeqNum 1
                        // and a reply for seq=3, two "packet lost" lines are prepended and
                        // lastSeqNum becomes 4.
                        if (currentSeqNum > lastSeqNum) {
                            String lostPacketString = "";
                            for (int i = 0; i < (currentSeqNum - lastSeqNum); i++) {
                                lostPacketString += "packet lost" + "\n\n";
                            }
                            lastCmdOutput = lostPacketString + lastCmdOutput;
                        }

                        // Set even without a gap, so a reply that arrives in order adds no
                        // markers.
                        lastSeqNum = currentSeqNum + 1;

                    }

                    // Copied into a final local because lastCmdOutput is reassigned, and a lambda
                    // can only capture effectively final variables.
                    final String line = lastCmdOutput;
                    runOnUiThread(() -> consoleOutput.append(line + "\n\n"));
                    outputGot = true;

                } else {
                    break;
                }

            }

            outputReader.close();
            pingRunning = false;

            // If the loop ended before any line was read, the run is reported as unreachable.
            if (!outputGot) {
                runOnUiThread(() -> consoleOutput.append("Can't Reach Destination" + "\n\n"));
            }

            // The every-third-run rule here matches the user-stop path in the run button, so both
            // ways of ending a run advance the same counter; the ad is shown on the main thread.
            runOnUiThread(() -> {
                if (interstitialAd != null) {
                    if (adCounter % 3 == 0) {
                        interstitialAd.show(advanced.this);
                        interstitialAd = null;
                        loadInterstitialAd();
                    }
                }
                adCounter++;
            });
        } catch (Exception e) {
            // Any failure in reading or parsing ends the thread with only a stack trace and skips
            // the counter update.
            e.printStackTrace();
        }
    }

    /**
     * Runs command as an executable under /system/bin on one single-thread executor and the output
     * reader on another, so one thread waits for the process to exit while the other drains its
     * output.
     */
    public void runCommand (String command) {

        ExecutorService executorServiceCommand = Executors.newSingleThreadExecutor();
        ExecutorService executorServicePing = Executors.newSingleThreadExecutor();

        executorServiceCommand.execute(new Runnable() {

            @Override
            public void run() {

                try {

                    Runtime runtime = Runtime.getRuntime();
                    // Runtime.exec with one string splits it on whitespace, so "ping -c 4 host"
                    // runs /system/bin/ping with three arguments.
                    process = runtime.exec("/system/bin/" + command);
                    outputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    // Holds this thread until ping exits or the stop path destroys it.
                    process.waitFor();

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }

        });

        executorServicePing.execute(new Runnable() {

            @Override
            public void run() {

                readPingOutput();

            }

        });

        // Both executors end their thread once its single task is done.
        executorServiceCommand.shutdown();
        executorServicePing.shutdown();


    }

}
