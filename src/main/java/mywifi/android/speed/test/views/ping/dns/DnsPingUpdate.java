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
        // Pings the primary address and stores the result rounded to whole milliseconds.
        cycle.loop.pingMs = Math.round(cycle.loop.activity
                .pingHost(cycle.loop.activity.dnsServers
                        .get(cycle.loop.serverIndex).getPrimaryIp()));
        cycle.loop.activity.dnsServers.get(cycle.loop.serverIndex)
                .setPrimaryPing((int) cycle.loop.pingMs);

        // Keep the icon blinking; a failed ping stops a running animation.
        if (cycle.loop.pingMs != 0 && cycle.loop.pingMs != -1
                || cycle.loop.activity.statusIcon.getAnimation() == null) {
            if (cycle.loop.activity.statusIcon.getAnimation() == null) {
                cycle.loop.activity.statusIcon.startAnimation(
                        AnimationUtils.loadAnimation(cycle.loop.activity.getApplicationContext(),
                                R.anim.blink));
            }
        } else {
            cycle.loop.activity.statusIcon.clearAnimation();
        }

        // The secondary address is pinged after the primary and stored separately. It does not
        // affect sorting or the icon.
        cycle.loop.pingMs = Math.round(cycle.loop.activity
                .pingHost(cycle.loop.activity.dnsServers
                        .get(cycle.loop.serverIndex).getSecondaryIp()));
        cycle.loop.activity.dnsServers.get(cycle.loop.serverIndex)
                .setSecondaryPing((int) cycle.loop.pingMs);

        // Moves on to the next entry and wraps around. With 6 servers, index 5 goes back to 0.
        cycle.loop.serverIndex = (++cycle.loop.serverIndex
                % cycle.loop.activity.dnsServers.size());
    }
}
