package mywifi.android.speed.test.views.ping.dns;

/**
 * Runs on the executor thread, where the update does its blocking pings; the update hands only its
 * view changes back to the UI thread.
 */
class DnsPingCycle implements Runnable {
    
    final DnsPingLoop loop;

    DnsPingCycle(DnsPingLoop loop) {
        this.loop = loop;
    }

    @Override
    public final void run() {
        new DnsPingUpdate(this).run();
    }
}
