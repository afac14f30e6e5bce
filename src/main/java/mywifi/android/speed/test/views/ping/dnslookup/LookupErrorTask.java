/*
 * Runs on the UI thread after a failed lookup. It hides the spinner with the fade-out animation,
 * empties the domain field, and writes a failure message followed by the exception's text.
 */
package mywifi.android.speed.test.views.ping.dnslookup;

import android.view.View;
import android.view.animation.AnimationUtils;

import mywifi.android.speed.test.R;

class LookupErrorTask implements Runnable {
    final LookupTask task;
    final Exception error;

    LookupErrorTask(LookupTask task, Exception error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public void run() {
        task.clickListener.owner.progressBar.setVisibility(View.INVISIBLE);
        task.clickListener.owner.progressBar.startAnimation(AnimationUtils.loadAnimation(
                task.clickListener.owner.getApplicationContext(), R.anim.fadedzoomout));
        // The input is cleared here, unlike the success path, which leaves it as typed.
        task.clickListener.owner.domainInput.setText("");
        task.clickListener.owner.outputView.setText(
                "Can't Lookup This Domain \n" + String.valueOf(error));
    }
}
