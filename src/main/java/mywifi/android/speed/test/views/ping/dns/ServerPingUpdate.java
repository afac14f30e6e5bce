package mywifi.android.speed.test.views.ping.dns;

import android.view.animation.AnimationUtils;

import mywifi.android.speed.test.R;

/**
 * One ping of the current game server, run on the executor. It records the result and moves the
 * index on.
 */
class ServerPingUpdate implements Runnable {
    
    final ServerPingLoop loop;

    ServerPingUpdate(ServerPingLoop loop) {
        this.loop = loop;
    }

    @Override
    public final void run() {

        // The entry is taken once: a re-sort on the UI thread may move it while it is pinged.
        final GameServer server = loop.activity.serverItems.get(loop.serverIndex);
        loop.pingMs = Math.round(loop.activity.pingHost(server.getIp()));

        // A real time keeps the status icon blinking and restarts it if it had stopped. A result
        // of 0 stops the animation. The icon is changed on the UI thread.
        final long pingMs = loop.pingMs;
        loop.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pingMs != 0 && pingMs != -1) {
                    if (loop.activity.statusIcon.getAnimation() == null) {
                        loop.activity.statusIcon.startAnimation(AnimationUtils.loadAnimation(loop.activity
                                .getApplicationContext(), R.anim.blink));
                    }
                } else {
                    loop.activity.statusIcon.clearAnimation();
                }
            }
        });

        server.setPing((int) loop.pingMs);

        // Wraps around the list, so with 7 servers index 6 goes back to 0.
        loop.serverIndex = (++loop.serverIndex % loop.activity.serverItems.size());
    }
}
