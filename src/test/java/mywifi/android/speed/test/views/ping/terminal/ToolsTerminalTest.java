/*
 * Runs the ping console screen (advanced) under Robolectric and checks what a real ping process
 * writes into its console. Each test builds the activity, fills the command through its fields or
 * the generator panel, clicks, then polls with waitFor. waitFor alternates short real sleeps,
 * which give the background reader time, with advancing the main looper, so output posted to the
 * console TextView shows up. The tests cover a generated counted run, a typed endless run stopped
 * by a second click on run, a run that prints nothing, font resizing and clearing, and sequence
 * lines that carry no ttl.
 */
package mywifi.android.speed.test.views.ping.terminal;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import mywifi.android.speed.test.R;

/** Ping terminal: /system/bin/ping (the stand-in answers from the test host) streamed into the console. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTerminalTest {

    @Test
    public void generatedCountRunStreamsItsRepliesAndEnds() throws Exception {
        // setup() takes the activity through create, start and resume, so its click handlers are
        // in place before any view is touched.
        advanced screen = Robolectric.buildActivity(advanced.class).setup().get();
        TextView console = screen.findViewById(R.id.consolemonitor);
        View generator = screen.findViewById(R.id.generator);

        screen.findViewById(R.id.generatorbutton).performClick();
        assertEquals(View.VISIBLE, generator.getVisibility());
        ((EditText) screen.findViewById(R.id.console_numofpackets)).setText("3");
        ((EditText) screen.findViewById(R.id.console_ipurl)).setText("localhost");
        screen.findViewById(R.id.consolegenerateandrun).performClick();
        // The generated command is "-c", the packet count, then the host, and the panel closes as
        // soon as the run starts.
        assertEquals("-c 3 localhost", ((EditText) screen.findViewById(R.id.consolecommand)).getText().toString());
        assertEquals(View.GONE, generator.getVisibility());

        // The summary line with three sent and three received marks the end of the run; the wait
        // gives up after 30 s.
        waitFor(() -> console.getText().toString().contains("3 packets transmitted, 3 received"), 30);
        String out = console.getText().toString();
        // Each of the sequence numbers 1, 2 and 3 must appear on a reply line followed by a ttl;
        // the whole console is the failure message.
        for (int seq = 1; seq <= 3; seq++) assertTrue(out, out.contains("icmp_seq=" + seq + " ttl="));
        // Each output line is followed by a blank line, so a reply ending in " ms" is followed by
        // two newlines.
        assertTrue(out, out.contains(" ms\n\n"));
        assertFalse(out, out.contains("packet lost"));
        assertFalse(out, out.contains("Can't Reach Destination"));
    }

    @Test
    public void typedEndlessRunStopsOnRequestAndConsoleClearsAndResizes() throws Exception {
        advanced screen = Robolectric.buildActivity(advanced.class).setup().get();
        TextView console = screen.findViewById(R.id.consolemonitor);
        EditText command = screen.findViewById(R.id.consolecommand);

        command.setText("ping -i 0.2 localhost");
        screen.findViewById(R.id.run).performClick();
        // A leading "ping" typed by the user is removed from the command field when it runs; "-i
        // 0.2" with no count keeps pinging until stopped.
        assertEquals("-i 0.2 localhost", command.getText().toString());
        waitFor(() -> console.getText().toString().contains("icmp_seq=2 "), 30);
        // A second click on run while ping is running stops it, and the stop message is already in
        // the console right after the click.
        screen.findViewById(R.id.run).performClick();
        assertTrue(console.getText().toString().contains("process stopped by user\n\n"));
        // Real time passes and the looper is then advanced, so any output still in flight would
        // have been appended; an equal console proves nothing came after the stop.
        Thread.sleep(1000);
        String stopped = console.getText().toString();
        Thread.sleep(1500);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(stopped, console.getText().toString());
        assertFalse(screen.process.isAlive());

        // A run that prints nothing (ping rejects the option) is reported as unreachable.
        command.setText("-Z localhost");
        screen.findViewById(R.id.run).performClick();
        // endsWith makes sure the unreachable message is the last thing written, not just present.
        waitFor(() -> console.getText().toString().endsWith("Can't Reach Destination\n\n"), 30);

        float size = console.getTextSize();
        screen.findViewById(R.id.consolefontincrease).performClick();
        // Each font click moves the size by 5: one increase gives size + 5, then two decreases
        // give size + 5 - 10 = size - 5.
        assertEquals(size + 5f, console.getTextSize(), 0.01f);
        screen.findViewById(R.id.consolefontdecrease).performClick();
        screen.findViewById(R.id.consolefontdecrease).performClick();
        assertEquals(size - 5f, console.getTextSize(), 0.01f);
        screen.findViewById(R.id.consoleclear).performClick();
        assertEquals("", console.getText().toString());
    }

    @Test
    public void seqLinesWithoutTtlAreReadToTheRunsEnd() throws Exception {
        // While this file exists the run below is expected to get no replies (0 received); the
        // finally block deletes it so later tests are not affected.
        File down = new File("stubs/run/down/pinghost");
        // createNewFile returns false when the file is already there, so either outcome is
        // accepted.
        assertTrue(down.createNewFile() || down.exists());
        try {
            advanced screen = Robolectric.buildActivity(advanced.class).setup().get();
            TextView console = screen.findViewById(R.id.consolemonitor);
            // With -O and no reply ping prints "no answer yet for icmp_seq=N", a line with no ttl.
            ((EditText) screen.findViewById(R.id.consolecommand)).setText("-O -w 2 localhost");
            screen.findViewById(R.id.run).performClick();
            // "-w 2" limits the run to 2 seconds, after which ping prints its summary with 0
            // received.
            waitFor(() -> console.getText().toString().contains("packets transmitted, 0 received"), 30);
            assertTrue(console.getText().toString().contains("no answer yet for icmp_seq=1\n\n"));
            // pingRunning must fall back to false within 5 s after the summary, which shows the
            // reader went on to the end of the run.
            waitFor(() -> !screen.pingRunning, 5);
        } finally {
            down.delete();
        }
    }

    /**
     * The deadline is computed with 1000L so that seconds * 1000 is done in long arithmetic; the
     * check comes before each sleep, so a condition that never holds fails with "timed out".
     */
    private static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            // Each round runs the main-looper tasks due within 100 ms of looper time, after a 50
            // ms real sleep.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
