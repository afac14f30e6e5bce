/*
 * Drives the DNS screen's repeating cycle on the UI thread. Each tick may re-sort the list, queues
 * one ping round on a single worker thread, recolours the best-server label from the first row,
 * refreshes the adapter and reposts itself 750 ms later. serverIndex and pingMs are shared with
 * the worker, which pings the row at serverIndex and then advances it.
 */
package mywifi.android.speed.test.views.ping.dns;

import android.view.animation.AnimationUtils;

import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mywifi.android.speed.test.R;

class DnsPingLoop implements Runnable {
    
    final ActivityDnsServers activity;

    /**
     * A single worker thread, so ping rounds queue and run one after another instead of
     * overlapping.
     */
    final ExecutorService executor;

    long pingMs;

    boolean firstPass = true;

    int serverIndex = 0;

    int elapsedMs = 0;

    DnsPingLoop(ActivityDnsServers activity) {

        this.activity = activity;

        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void run() {

        // Re-sort every 15 s, or once after the first full pass over the list.
        if (activity.autoSort && (elapsedMs == 15000 || (firstPass && serverIndex == 0
                && elapsedMs != 0))) {

            activity.serverList.startAnimation(AnimationUtils.loadAnimation(activity
                    .getApplicationContext(), R.anim.zoomin_out));

            // Sorts ascending by primary ping, so 0 (failure) comes first and 999999 (no reply)
            // last. For example, 20, 0 and 999999 sort to 0, 20, 999999, and the label then reads
            // "Can't Connect".
            activity.dnsAdapter.sort(new Comparator<DnsServer>() {
                @Override
                public int compare(DnsServer c1, DnsServer c2) {
                    return (c1.getPrimaryPing() - c2.getPrimaryPing());
                }
            });

            elapsedMs = 0;

            activity.bestServerText.setText(activity.dnsAdapter.getItem(0).getName());

            firstPass = false;
        }

        // The round is queued before the label is read, so the label shows results from earlier
        // rounds.
        executor.execute(new DnsPingCycle(this));

        if (!activity.bestServerText.getText().equals("Analysing")) {
            if (activity.dnsAdapter.getItem(0).getPrimaryPing() == 999999) {
                activity.bestServerText.setTextColor(activity.getApplicationContext()
                        .getResources().getColor(R.color.lost2));
                activity.bestServerText.setText("NONE");
            } else {
                if (activity.dnsAdapter.getItem(0).getPrimaryPing() != 0) {
                    // Below 101 ms is good, 101 to 149 is acceptable, and 150 or more is bad; a
                    // 120 ms ping lands in acceptable.
                    if (activity.dnsAdapter.getItem(0).getPrimaryPing() < 101) {
                        activity.bestServerText.setTextColor(activity.getApplicationContext()
                                .getResources().getColor(R.color.good));
                    } else if (activity.dnsAdapter.getItem(0).getPrimaryPing() < 150) {
                        activity.bestServerText.setTextColor(activity.getApplicationContext()
                                .getResources().getColor(R.color.acceptable));
                    } else {
                        activity.bestServerText.setTextColor(activity.getApplicationContext()
                                .getResources().getColor(R.color.bad));
                    }

                    activity.bestServerText.setText(activity.dnsAdapter.getItem(0).getName());
                } else {
                    activity.bestServerText.setTextColor(activity.getApplicationContext()
                            .getResources().getColor(R.color.lost2));
                    activity.bestServerText.setText("Can't Connect");
                }
            }
        }

        activity.dnsAdapter.notifyDataSetChanged();

        // Grows by 750 per tick, so it hits 15000 exactly on the 20th tick after a reset. While
        // auto-sort is off nothing resets it, and it runs past 15000.
        elapsedMs += 750;

        activity.handler.postDelayed(activity.pingTask, 750);
    }
}
