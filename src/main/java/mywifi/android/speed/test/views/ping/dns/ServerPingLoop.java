/*
 * Runs the game-server screen's cycle on the UI thread in the same shape as the DNS loop, but with
 * one address per row. Each tick may re-sort by ping, queues a single-host ping on the worker,
 * sets the best-server label and its colour from the first row, refreshes the adapter and reposts
 * itself after 750 ms. The worker reads serverIndex, writes the row's ping and advances the index.
 */
package mywifi.android.speed.test.views.ping.dns;

import android.view.animation.AnimationUtils;

import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mywifi.android.speed.test.R;

class ServerPingLoop implements Runnable {
    
    final ActivityDnsServers activity;

    /**
     * A single worker thread: pings run in the order they were queued, never two at once.
     */
    final ExecutorService executor;

    long pingMs;

    boolean firstPass = true;

    int serverIndex = 0;

    int elapsedMs = 0;

    ServerPingLoop(ActivityDnsServers activity) {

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

            // Sorts ascending, so a row whose ping failed (0) rises to the top and rows with no
            // reply (999999) sink to the bottom; the label checks below rely on that order.
            activity.serverAdapter.sort(new Comparator<GameServer>() {
                @Override
                public int compare(GameServer c1, GameServer c2) {
                    return (c1.getPing() - c2.getPing());
                }
            });

            elapsedMs = 0;

            activity.bestServerText.setText(activity.serverAdapter.getItem(0).getName());

            firstPass = false;
        }

        // The ping for this tick finishes later, so the label below reflects rows pinged on
        // earlier ticks.
        executor.execute(new ServerPingUpdate(this));

        if (!activity.bestServerText.getText().equals("Analysing")) {
            if (activity.serverAdapter.getItem(0).getPing() == 999999) {
                activity.bestServerText.setTextColor(activity.getApplicationContext().getResources()
                        .getColor(R.color.lost2));
                activity.bestServerText.setText("NONE");
            } else {
                if (activity.serverAdapter.getItem(0).getPing() != 0) {
                    // Colour bands: under 101 ms good, 101 to 149 acceptable, 150 and up bad; a
                    // 149 ms row is still acceptable.
                    if (activity.serverAdapter.getItem(0).getPing() < 101) {
                        activity.bestServerText.setTextColor(activity.getApplicationContext()
                                .getResources().getColor(R.color.good));
                    } else if (activity.serverAdapter.getItem(0).getPing() < 150) {
                        activity.bestServerText.setTextColor(activity.getApplicationContext()
                                .getResources().getColor(R.color.acceptable));
                    } else {
                        activity.bestServerText.setTextColor(activity.getApplicationContext()
                                .getResources().getColor(R.color.bad));
                    }

                    activity.bestServerText.setText(activity.serverAdapter.getItem(0).getName());
                } else {
                    activity.bestServerText.setTextColor(activity.getApplicationContext()
                            .getResources().getColor(R.color.lost2));
                    activity.bestServerText.setText("Can't Connect");
                }
            }
        }

        activity.serverAdapter.notifyDataSetChanged();

        // With 750 ms steps, the 15000 check matches on the 20th tick after each reset.
        elapsedMs += 750;

        activity.handler.postDelayed(activity.pingTask, 750);
    }
}
