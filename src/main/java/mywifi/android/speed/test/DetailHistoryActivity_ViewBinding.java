/*
 * Wires a DetailHistoryActivity's view fields to views found under a given root view and routes
 * taps on three image views to the activity's onViewClicked. The constructor fills eleven typed
 * fields on the activity and registers the three click listeners. The click views are kept in this
 * object's own fields, because the activity has no fields for them and unbind needs them to detach
 * the listeners. unbind undoes all of it and may run only once, since the target field also marks
 * whether bindings are still live.
 */
package mywifi.android.speed.test;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DetailHistoryActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which reads it to detect a second call.
     */
    private DetailHistoryActivity target;
    private View imgBackView;
    private View imgDeleteView;
    private View imgShareView;

    public DetailHistoryActivity_ViewBinding(final DetailHistoryActivity detailHistoryActivity, View view) {
        this.target = detailHistoryActivity;
        // Each lookup throws if the id is absent or the view is not of the given class; the quoted
        // text names the field in that error.
        detailHistoryActivity.imgNameWifi = Utils.findRequiredViewAsType(view, R.id.img_name_internet, "field 'imgNameWifi'", ImageView.class);
        detailHistoryActivity.layoutIP = Utils.findRequiredViewAsType(view, R.id.layout_ip, "field 'layoutIP'", RelativeLayout.class);
        detailHistoryActivity.layoutShareScreenShot = Utils.findRequiredViewAsType(view, R.id.layout_share_screenshot, "field 'layoutShareScreenShot'", LinearLayout.class);
        detailHistoryActivity.txtDate = Utils.findRequiredViewAsType(view, R.id.txt_date, "field 'txtDate'", TextView.class);
        detailHistoryActivity.txtDownload = Utils.findRequiredViewAsType(view, R.id.txt_download, "field 'txtDownload'", TextView.class);
        detailHistoryActivity.txtIpPrivate = Utils.findRequiredViewAsType(view, R.id.txt_ip_private, "field 'txtIpPrivate'", TextView.class);
        detailHistoryActivity.txtIpPublic = Utils.findRequiredViewAsType(view, R.id.txt_ip_public, "field 'txtIpPublic'", TextView.class);
        detailHistoryActivity.txtNameInternet = Utils.findRequiredViewAsType(view, R.id.txt_name_internet, "field 'txtNameInternet'", TextView.class);
        detailHistoryActivity.txtPing = Utils.findRequiredViewAsType(view, R.id.txt_ping, "field 'txtPing'", TextView.class);
        detailHistoryActivity.txtResultSignal = Utils.findRequiredViewAsType(view, R.id.txt_result_signal, "field 'txtResultSignal'", TextView.class);
        detailHistoryActivity.txtUpload = Utils.findRequiredViewAsType(view, R.id.txt_upload, "field 'txtUpload'", TextView.class);
        // The same clickView variable is reused for all three click targets; each view is
        // kept in its own field so unbind can detach its listener.
        View clickView = Utils.findRequiredView(view, R.id.img_back, "method 'onViewClicked'");
        this.imgBackView = clickView;
        // DebouncingOnClickListener filters rapid repeat taps before it forwards to doClick.
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // All three views share one handler, so onViewClicked must tell them apart by the
                // id of the view passed in.
                detailHistoryActivity.onViewClicked(view);
            }
        });
        clickView = Utils.findRequiredView(view, R.id.img_share, "method 'onViewClicked'");
        this.imgShareView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                detailHistoryActivity.onViewClicked(view);
            }
        });
        clickView = Utils.findRequiredView(view, R.id.img_delete, "method 'onViewClicked'");
        this.imgDeleteView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                detailHistoryActivity.onViewClicked(view);
            }
        });
    }

    @Override
    public void unbind() {
        DetailHistoryActivity detailHistoryActivity = this.target;
        // A second unbind lands here, because target is cleared just below on the first call.
        if (detailHistoryActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        detailHistoryActivity.imgNameWifi = null;
        detailHistoryActivity.layoutIP = null;
        detailHistoryActivity.layoutShareScreenShot = null;
        detailHistoryActivity.txtDate = null;
        detailHistoryActivity.txtDownload = null;
        detailHistoryActivity.txtIpPrivate = null;
        detailHistoryActivity.txtIpPublic = null;
        detailHistoryActivity.txtNameInternet = null;
        detailHistoryActivity.txtPing = null;
        detailHistoryActivity.txtResultSignal = null;
        detailHistoryActivity.txtUpload = null;
        // Removing the listeners stops the views from holding anonymous listeners that reference
        // the activity.
        this.imgBackView.setOnClickListener(null);
        this.imgBackView = null;
        this.imgShareView.setOnClickListener(null);
        this.imgShareView = null;
        this.imgDeleteView.setOnClickListener(null);
        this.imgDeleteView = null;
    }
}
