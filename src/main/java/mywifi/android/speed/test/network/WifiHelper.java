package mywifi.android.speed.test.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;

import mywifi.android.speed.test.listener.AppEventListener;

/**
 * Reads the state of the device's Wi-Fi (WifiManager, ConnectivityManager) for the Wi-Fi tools.
 */
public class WifiHelper {

    /**
     * The same service SpeedPresenter uses for the public address.
     */
    private static final String WAN_ADDRESS_URL = "https://checkip.amazonaws.com/";

    /** The Wi-Fi state can't be read (no WifiManager or no connection info). */
    public static class NetworkException extends Exception {
        public NetworkException(String message) {
            super(message);
        }
    }

    /** The connection state can't be read (no ConnectivityManager). */
    public static class WifiManagerException extends Exception {
        public WifiManagerException(String message) {
            super(message);
        }
    }

    private final Context context;

    public WifiHelper(Context context) {
        this.context = context;
    }

    private WifiManager getWifiManager() throws NetworkException {
        // Taken from the application context, since WifiManager obtained from an Activity context
        // can leak it on older Android versions.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            throw new NetworkException("No WifiManager");
        }
        return wifiManager;
    }

    private WifiInfo getWifiInfo() throws NetworkException {
        WifiInfo wifiInfo = getWifiManager().getConnectionInfo();
        if (wifiInfo == null) {
            throw new NetworkException("No Wi-Fi connection info");
        }
        return wifiInfo;
    }

    public boolean isWifiEnabled() throws NetworkException {
        return getWifiManager().isWifiEnabled();
    }

    public boolean isWifiConnected() throws WifiManagerException {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            throw new WifiManagerException("No ConnectivityManager");
        }
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // False when the device has no Wi-Fi network type or the Wi-Fi isn't connected.
        return wifi != null && wifi.isConnected();
    }

    public boolean hasValidIp() throws NetworkException {
        // 0 means no IPv4 address has been assigned, that is 0.0.0.0.
        return getWifiInfo().getIpAddress() != 0;
    }

    /**
     * The device's IPv4 address on the Wi-Fi, as an Integer (most significant byte first) or as a
     * dotted String.
     */
    @SuppressWarnings("unchecked")
    public <T> T getWifiIpAddress(Class<T> type) throws NetworkException, UnknownHostException {
        // WifiInfo keeps the address with its first byte lowest
        int address = Integer.reverseBytes(getWifiInfo().getIpAddress());
        if (type == Integer.class) {
            // Example: WifiInfo 0x2501A8C0 becomes 0xC0A80125, which is 192.168.1.37. This is the
            // packing HostScanTask.execute expects.
            return (T) Integer.valueOf(address);
        }
        byte[] bytes = {(byte) (address >>> 24), (byte) (address >>> 16), (byte) (address >>> 8), (byte) address};
        return (T) InetAddress.getByAddress(bytes).getHostAddress();
    }

    /** The prefix length of the Wi-Fi subnet, from the DHCP netmask. */
    public int getPrefixLength() throws NetworkException {
        DhcpInfo dhcpInfo = getWifiManager().getDhcpInfo();
        if (dhcpInfo == null) {
            throw new NetworkException("No DHCP info");
        }
        return Integer.bitCount(dhcpInfo.netmask);
    }

    /** The number of host addresses in the Wi-Fi subnet (network and broadcast left out). */
    public int getHostCount() throws NetworkException {
        // Example: prefix 24 gives 256 - 2 = 254. Prefix 31 gives 0, and 32 gives -1. For prefix 0
        // the cast saturates at Integer.MAX_VALUE before subtracting 2.
        return (int) Math.pow(2, 32 - getPrefixLength()) - 2;
    }

    /** Link speed in Mbps. */
    public int getLinkSpeed() throws NetworkException {
        return getWifiInfo().getLinkSpeed();
    }

    /** Signal strength (RSSI) in dBm. */
    public int getSignalLevel() throws NetworkException {
        return getWifiInfo().getRssi();
    }

    public String getSsid() throws NetworkException {
        // Android reports a UTF-8 SSID wrapped in double quotes; they are removed here.
        return getWifiInfo().getSSID().replace("\"", "");
    }

    public String getBssid() throws NetworkException {
        return getWifiInfo().getBSSID();
    }

    public String getMacAddress() throws NetworkException {
        return getWifiInfo().getMacAddress();
    }

    /**
     * Reads the WAN address from checkip.amazonaws.com on a new thread and hands it to
     * listener.onWanAddress, or the failure to listener.onError.
     */
    public void fetchWanAddress(final AppEventListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(WAN_ADDRESS_URL).openConnection();
                    // Ten-second limits on connecting and on reading, so the thread ends even when
                    // the service doesn't answer.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                        // An empty reply makes readLine return null. The resulting exception
                        // reaches onError below.
                        listener.onWanAddress(reader.readLine().trim());
                    } finally {
                        // Runs after the reader is closed, on success and on failure alike.
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    listener.onError(e);
                }
            }
        }.start();
    }

    /**
     * The first IPv4 address of this device outside loopback (the mobile or other LAN address),
     * or null when there is none.
     */
    public static String getLanAddress() {
        // Unlike SpeedPresenter.privateAddress, this gives null rather than "" when nothing is
        // found.
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // The failure is only printed; the caller sees null.
            e.printStackTrace();
        }
        return null;
    }
}
