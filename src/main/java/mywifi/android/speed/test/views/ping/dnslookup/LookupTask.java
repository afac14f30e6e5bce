/*
 * Worker-thread side of a lookup. It resolves the typed domain to all of its addresses and appends
 * one host, canonical name and IP record per address to result. It then hands control back to the
 * UI thread through LookupSuccessTask or LookupErrorTask, and shuts down its executor.
 */
package mywifi.android.speed.test.views.ping.dnslookup;

import android.os.Looper;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;

class LookupTask implements Runnable {
    final LookupClickListener clickListener;
    final ExecutorService executor;
    String result;

    LookupTask(LookupClickListener clickListener, ExecutorService executor) {
        this.clickListener = clickListener;
        this.executor = executor;
        result = "";

    }

    @Override
    public final void run() {
        // Looper.prepare throws if the thread already has a looper. Each executor here runs one
        // task on its own thread, so it is called once per thread.
        Looper.prepare();
        try {
            InetAddress[] addresses = InetAddress.getAllByName(clickListener.owner.domainInput.getText().toString());
            for (InetAddress address : addresses) {
                // A blank line separates one address's record from the next.
                result += "Host : " + address.getHostName() + "\nCNAME: " + address.getCanonicalHostName() + "\nIP   : " + address.getHostAddress() + "\n\n";
            }
            clickListener.owner.runOnUiThread(new LookupSuccessTask(this));
            // shutdown lets the running task finish, while the error path uses shutdownNow.
            executor.shutdown();
        } catch (Exception error) {
            clickListener.owner.runOnUiThread(new LookupErrorTask(this, error));
            executor.shutdownNow();
        }
    }
}
