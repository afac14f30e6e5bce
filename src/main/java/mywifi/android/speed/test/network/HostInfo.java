package mywifi.android.speed.test.network;

import java.io.Serializable;
import java.util.Locale;

import mywifi.android.speed.test.scanner.HostScanner;

/**
 * One device found on the Wi-Fi subnet. Serializable so WifiIntentService can send it in a Bundle.
 */
public class HostInfo implements Serializable {

    private final String name;
    private final String ip;
    private final String vendor;

    public HostInfo(String name, String ip, String vendor) {
        this.name = name;
        this.ip = ip;
        this.vendor = vendor;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public String getVendor() {
        return vendor;
    }

    /**
     * The vendor of a MAC address from the OUI table of the scanner: its first three bytes, for
     * example "b8:27:eb:01:02:03" gives the entry of "B827EB". Unknown or missing MACs give
     * HostScanner.UNKNOWN_VENDOR.
     */
    public static String vendorOf(String mac, HostScanner scanner) {
        if (mac == null) {
            return HostScanner.UNKNOWN_VENDOR;
        }
        // Any separator, or none, gives the same digits. Locale.US keeps upper-casing independent
        // of the device language.
        String hex = mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.US);
        // Fewer than six hex digits cannot hold the three-byte OUI.
        if (hex.length() < 6) {
            return HostScanner.UNKNOWN_VENDOR;
        }
        return scanner.getVendor(hex.substring(0, 6));
    }
}
