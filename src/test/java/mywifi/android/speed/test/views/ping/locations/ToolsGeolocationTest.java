/*
 * Tests the geolocation screen, which fetches each field of an address's record with its own
 * request and builds the output line by line while a progress spinner shows. lookUp types an
 * address, taps find, pumps the looper until the spinner hides, then returns the output. An empty
 * field looks up the caller's own address and labels the first line YOUR IP, while a typed address
 * is labelled PUBLIC IP. A marker file takes the lookup service down to test the error path.
 */
package mywifi.android.speed.test.views.ping.locations;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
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

import mywifi.android.speed.test.R;

/** IP geolocation through https://ipapi.co/<ip>/<field>/ (its stand-in), one Volley request per field. */
@RunWith(RobolectricTestRunner.class)
public class ToolsGeolocationTest {

    @Test
    public void emptyFieldLooksUpOwnAddressAndTypedOneThatAddress() throws Exception {
        geolocation screen = Robolectric.buildActivity(geolocation.class).setup().get();
        TextView output = screen.findViewById(R.id.geooutput);

        // An empty field makes the screen look up the requesting address itself.
        String own = lookUp(screen, "");
        assertEquals("YOUR IP  : 127.0.0.1\nORG      : Local Test Network\nCOUNTRY  : US\nREGION   : California\n"
                + "CITY     : San Jose\nCURRENCY : USD\nLANGUAGES: en-US,es-US,haw,fr\n", own);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.geoprogress).getVisibility());

        String typed = lookUp(screen, "203.0.113.7");
        assertEquals("PUBLIC IP: 203.0.113.7\nORG      : Example Transit Ltd\nCOUNTRY  : GB\nREGION   : England\n"
                + "CITY     : London\nCURRENCY : GBP\nLANGUAGES: en-GB,cy-GB,gd\n", typed);
        // The second lookup replaces the first output rather than adding to it.
        assertEquals(typed, output.getText().toString());
    }

    @Test
    public void secondTapWhileALookupRunsStillShowsEveryField() throws Exception {
        geolocation screen = Robolectric.buildActivity(geolocation.class).setup().get();
        String full = "PUBLIC IP: 203.0.113.7\nORG      : Example Transit Ltd\nCOUNTRY  : GB\nREGION   : England\n"
                + "CITY     : London\nCURRENCY : GBP\nLANGUAGES: en-GB,cy-GB,gd\n";
        ((EditText) screen.findViewById(R.id.geoip)).setText("203.0.113.7");
        // This tap's chain of requests keeps running while lookUp taps find a second time.
        screen.findViewById(R.id.geofind).performClick();
        assertEquals(full, lookUp(screen, "203.0.113.7"));
        // The other tap's chain may still be running: it must print the same fields.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(full, ((TextView) screen.findViewById(R.id.geooutput)).getText().toString());
    }

    @Test
    public void serviceErrorShowsTheErrorText() throws Exception {
        // Creating this marker makes the lookup service fail its requests.
        File down = new File("stubs/run/down/ipapi");
        down.getParentFile().mkdirs();
        assertTrue(down.createNewFile() || down.exists());
        try {
            geolocation screen = Robolectric.buildActivity(geolocation.class).setup().get();
            // On a failed request the output is just "Error", and the spinner is hidden again.
            assertEquals("Error", lookUp(screen, ""));
            assertEquals(View.INVISIBLE, screen.findViewById(R.id.geoprogress).getVisibility());
        } finally {
            down.delete();
        }
    }

    private static String lookUp(geolocation screen, String ip) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.geoip)).setText(ip);
        TextView output = screen.findViewById(R.id.geooutput);
        View spinner = screen.findViewById(R.id.geoprogress);
        screen.findViewById(R.id.geofind).performClick();
        // The spinner is already visible right after the tap, before any response arrives.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Up to 300 rounds of 25 ms of real time and 50 ms of looper time (about 7.5 s), stopping
        // once the spinner is hidden.
        for (int i = 0; i < 300 && spinner.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return output.getText().toString();
    }
}
