/*
 * Checks the DNS lookup screen against names resolved through a hosts file. A known name prints
 * one Host/CNAME/IP record per address and keeps the typed name. An unknown name prints the
 * UnknownHostException text and clears the field. The output only appears after the main looper
 * has been pumped, so waitForOutput polls until some text shows up.
 */
package mywifi.android.speed.test.views.ping.dnslookup;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import mywifi.android.speed.test.R;

/** DNS lookup: names resolve through the JVM hosts file (stubs/run/hosts). */
@RunWith(RobolectricTestRunner.class)
public class ToolsDnsLookupTest {

    @Test
    public void hostsFileNameShowsItsAddressAndUnknownNameTheError() throws Exception {
        dnslookup screen = Robolectric.buildActivity(dnslookup.class).setup().get();
        EditText domain = screen.findViewById(R.id.lookupdomain);
        TextView output = screen.findViewById(R.id.lookupoutput);

        // speedtest.local has two addresses in the hosts file: one record each.
        domain.setText("speedtest.local");
        screen.findViewById(R.id.startlookup).performClick();
        String shown = waitForOutput(output);
        assertTrue(shown, shown.startsWith("Host : speedtest.local\nCNAME: "));
        assertTrue(shown, shown.contains("\nIP   : 127.0.0.1") && shown.contains("\nIP   : 10.213.0.2"));
        // Splitting on "Host : " gives one more piece than there are matches, so a result of 2
        // means exactly two records.
        assertEquals(2, shown.split("Host : ").length - 1);
        assertEquals("speedtest.local", domain.getText().toString());

        domain.setText("no-such-name.invalid");
        screen.findViewById(R.id.startlookup).performClick();
        shown = waitForOutput(output);
        assertTrue(shown, shown.startsWith("Can't Lookup This Domain \njava.net.UnknownHostException"));
        // A failed lookup also empties the domain field.
        assertEquals("", domain.getText().toString());
    }

    private static String waitForOutput(TextView output) throws InterruptedException {
        // Polls up to 200 rounds of 25 ms (about 5 s of real time) until any text appears. It
        // returns whatever is shown, which is empty on time-out, so the caller's assertion reports
        // it.
        for (int i = 0; i < 200 && output.getText().length() == 0; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return output.getText().toString();
    }
}
