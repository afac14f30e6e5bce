/*
 * Runs on the UI thread after a lookup succeeds: it hides the spinner with the fade-out animation
 * and shows the text the task gathered in its result field.
 */
package mywifi.android.speed.test.views.ping.dnslookup;

import android.view.View;
import android.view.animation.AnimationUtils;

import mywifi.android.speed.test.R;

class LookupSuccessTask implements Runnable {
    final LookupTask task;

    LookupSuccessTask(LookupTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.clickListener.owner.progressBar.setVisibility(View.INVISIBLE);
        task.clickListener.owner.progressBar.startAnimation(AnimationUtils.loadAnimation(
                task.clickListener.owner.getApplicationContext(),
                R.anim.fadedzoomout));
        task.clickListener.owner.outputView.setText(task.result);
    }
}
