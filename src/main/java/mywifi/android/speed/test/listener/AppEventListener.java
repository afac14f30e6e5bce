package mywifi.android.speed.test.listener;

import java.util.concurrent.atomic.AtomicInteger;

import mywifi.android.speed.test.network.HostInfo;

/**
 * Callbacks of the Wi-Fi tools' background work (HostScanTask, WifiHelper.fetchWanAddress). They
 * may arrive on a background thread.
 */
public interface AppEventListener {

    /** Progress of a scan: the number of addresses probed since the last call. */
    void onProgress(int progress);

    /** A scan has finished; false when it stopped early. */
    void onScanFinished(boolean finished);

    /** The WAN address read by WifiHelper.fetchWanAddress. */
    void onWanAddress(String wanAddress);

    /** A host answered; the count is the number of hosts found so far. */
    void onHostFound(HostInfo hostInfo, AtomicInteger numberOfHosts);

    <T extends Throwable> void onError(T t);
}
