package mywifi.android.speed.test.views.ping.dns;

/**
 * Runs on the executor thread. It only hands the update back to the UI thread, where the ping and
 * all list changes happen.
 */
class DnsPingCycle implements Runnable {
    
    final DnsPingLoop loop;

    DnsPingCycle(DnsPingLoop loop) {
        this.loop = loop;
    }

    @Override
    public final void run() {
        loop.activity.runOnUiThread(new DnsPingUpdate(this));
    }
}
