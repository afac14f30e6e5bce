package mywifi.android.speed.test.views.ping.dns;

import android.view.animation.AnimationUtils;

import mywifi.android.speed.test.R;

class DnsPingUpdate implements Runnable {

    final DnsPingCycle cycle;

    DnsPingUpdate(DnsPingCycle cycle) {
        this.cycle = cycle;
    }

    @Override
    public void run() {
        // The entry is taken once: a re-sort on the UI thread may move it while it is pinged.
        final DnsServer server = cycle.loop.activity.dnsServers.get(cycle.loop.serverIndex);
        // Pings the primary address and stores the result rounded to whole milliseconds.
        cycle.loop.pingMs = Math.round(cycle.loop.activity
                .pingHost(server.getPrimaryIp()));
        server.setPrimaryPing((int) cycle.loop.pingMs);

        // Keep the icon blinking; a failed ping stops a running animation. The icon is changed on
        // the UI thread.
        final long primaryMs = cycle.loop.pingMs;
        cycle.loop.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (primaryMs != 0 && primaryMs != -1
                        || cycle.loop.activity.statusIcon.getAnimation() == null) {
                    if (cycle.loop.activity.statusIcon.getAnimation() == null) {
                        cycle.loop.activity.statusIcon.startAnimation(
                                AnimationUtils.loadAnimation(cycle.loop.activity.getApplicationContext(),
                                        R.anim.blink));
                    }
                } else {
                    cycle.loop.activity.statusIcon.clearAnimation();
                }
            }
        });

        // The secondary address is pinged after the primary and stored separately. It does not
        // affect sorting or the icon.
        cycle.loop.pingMs = Math.round(cycle.loop.activity
                .pingHost(server.getSecondaryIp()));
        server.setSecondaryPing((int) cycle.loop.pingMs);

        // Moves on to the next entry and wraps around. With 6 servers, index 5 goes back to 0.
        cycle.loop.serverIndex = (++cycle.loop.serverIndex
                % cycle.loop.activity.dnsServers.size());
    }
}
