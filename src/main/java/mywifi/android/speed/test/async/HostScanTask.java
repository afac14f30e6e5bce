package mywifi.android.speed.test.async;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import mywifi.android.speed.test.listener.AppEventListener;
import mywifi.android.speed.test.network.HostInfo;
import mywifi.android.speed.test.scanner.HostScanner;

/**
 * Scans a subnet for hosts: probes each host address with InetAddress.isReachable on a pool of
 * threads, with the MAC each probe leaves in the ARP table. Reports through the listener,
 * from background threads: onProgress(1) per address probed, onHostFound per answering host,
 * onError per failure, then onScanFinished.
 */
public class HostScanTask {

    /**
     * Per-address wait of isReachable. A probe with no answer takes about this long on its pool
     * thread.
     */
    private static final int TIMEOUT_MS = 1000;
    private static final String ARP_TABLE = "/proc/net/arp";

    private final AppEventListener listener;
    private final HostScanner scanner;

    public HostScanTask(AppEventListener listener, HostScanner scanner) {
        this.listener = listener;
        this.scanner = scanner;
    }

    /**
     * @param params address in the subnet (most significant byte first), prefix length, thread count
     */
    public void execute(Integer... params) {
        // Order is fixed: address packed most significant byte first, prefix length, thread count.
        final int address = params[0];
        final int prefix = params[1];
        final int threads = params[2];
        // Runs the whole scan on its own thread, so execute returns at once.
        new Thread() {
            @Override
            public void run() {
                scan(address, prefix, threads);
            }
        }.start();
    }

    private void scan(int address, int prefix, int threads) {
        int mask = prefix == 0 ? 0 : -1 << (32 - prefix);
        int network = address & mask;
        int broadcast = network | ~mask;
        final AtomicInteger numberOfHosts = new AtomicInteger();
        ExecutorService pool = Executors.newFixedThreadPool(threads);
        // Probes network+1 through broadcast-1, so .1 to .254 for a /24. A /31 or /32 probes
        // nothing, and so does prefix 0, because broadcast is then -1.
        for (int host = network + 1; host < broadcast; host++) {
            final int current = host;
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        probe(current, numberOfHosts);
                    } catch (IOException e) {
                        listener.onError(e);
                    }
                    // Counted whether the probe failed or not. Total progress therefore equals the
                    // number of host addresses, which matches WifiHelper.getHostCount.
                    listener.onProgress(1);
                }
            });
        }
        // Queued probes still run; no new tasks are accepted.
        pool.shutdown();
        try {
            // Returns after at most an hour; onScanFinished(true) follows whether or not every
            // probe ended.
            pool.awaitTermination(1, TimeUnit.HOURS);
        } catch (InterruptedException e) {
            listener.onError(e);
            listener.onScanFinished(false);
            return;
        }
        listener.onScanFinished(true);
    }

    private void probe(int address, AtomicInteger numberOfHosts) throws IOException {
        // Unpacks the int most significant byte first, the same packing
        // WifiHelper.getWifiIpAddress(Integer.class) returns.
        InetAddress inetAddress = InetAddress.getByAddress(new byte[]{
                (byte) (address >>> 24), (byte) (address >>> 16), (byte) (address >>> 8), (byte) address});
        if (inetAddress.isReachable(TIMEOUT_MS)) {
            String ip = inetAddress.getHostAddress();
            // The probe has just filled the host's ARP entry, if it has a MAC
            String vendor = HostInfo.vendorOf(readArpTable().get(ip), scanner);
            HostInfo hostInfo = new HostInfo(inetAddress.getCanonicalHostName(), ip, vendor);
            // Each host gets its own AtomicInteger holding the count at that moment, so later
            // increments don't change what a listener keeps.
            listener.onHostFound(hostInfo, new AtomicInteger(numberOfHosts.incrementAndGet()));
        }
    }

    /** IP address to MAC from the kernel's ARP table; empty when it can't be read. */
    private Map<String, String> readArpTable() {
        Map<String, String> macs = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(ARP_TABLE))) {
            // Columns: IP address, HW type, Flags, HW address, Mask, Device; the first line is the header
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] columns = line.trim().split("\\s+");
                // Lines with fewer than four columns are skipped, as are entries whose HW address
                // is all zeros. Either way the host's vendor becomes HostScanner.UNKNOWN_VENDOR.
                if (columns.length >= 4 && !"00:00:00:00:00:00".equals(columns[3])) {
                    macs.put(columns[0], columns[3]);
                }
            }
        } catch (IOException e) {
            // The error is reported, but the empty map is still returned, so the host is still
            // reported with an unknown vendor.
            listener.onError(e);
        }
        return macs;
    }
}
