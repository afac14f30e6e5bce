package mywifi.android.speed.test.scanner;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import mywifi.android.speed.test.R;

/**
 * The MAC vendor lookup of the Wi-Fi tools: the OUI table shipped as res/raw/oui.txt, one
 * "OUI&lt;TAB&gt;vendor" line each (OUI = the first three bytes of a MAC in upper-case hex).
 */
public class HostScanner {

    /**
     * Returned for a missing, short or unlisted MAC. It is never a key of the table.
     */
    public static final String UNKNOWN_VENDOR = "Unknown vendor";

    private final Map<String, String> vendors;

    /**
     * Private: instances come only from create.
     */
    private HostScanner(Map<String, String> vendors) {
        this.vendors = vendors;
    }

    /**
     * Reads the table; an unreadable table gives an empty one, so every vendor is unknown.
     */
    public static HostScanner create(Context context) {
        Map<String, String> vendors = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.oui), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Limit 2 keeps tabs inside a vendor name as part of the name. Lines without a tab
                // are skipped, and a repeated OUI keeps the last line's vendor.
                String[] parts = line.split("\t", 2);
                if (parts.length == 2) {
                    vendors.put(parts[0].trim(), parts[1].trim());
                }
            }
        } catch (IOException e) {
            // Entries read before the error stay in the table.
            e.printStackTrace();
        }
        return new HostScanner(vendors);
    }

    /** The vendor of an OUI in upper-case hex, such as "B827EB". */
    public String getVendor(String oui) {
        // Exact match only. The OUI must be six upper-case hex digits, as vendorOf produces;
        // lower-case keys miss.
        String vendor = vendors.get(oui);
        return vendor != null ? vendor : UNKNOWN_VENDOR;
    }
}
