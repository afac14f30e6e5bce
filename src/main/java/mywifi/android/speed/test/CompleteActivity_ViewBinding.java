/*
 * Connects CompleteActivity's annotated fields and its click handler to views of the inflated
 * layout, and undoes that on unbind. The constructor looks up each view by id, stores it in the
 * matching field, and wires the back, share and start views to onViewClicked through debouncing
 * listeners. The three clickable views are kept in this class so unbind can detach their
 * listeners.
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

public class CompleteActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as already released.
     */
    private CompleteActivity target;

    private View imgBack;
    private View imgShare;
    private View btnStart;

    public CompleteActivity_ViewBinding(CompleteActivity target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the id is missing or the view has another type,
        // so layout mismatches surface at bind time.
        target.imgNameWifi = Utils.findRequiredViewAsType(source, R.id.img_name_internet, "field 'imgNameWifi'", ImageView.class);
        target.imgRemoveAds = Utils.findRequiredViewAsType(source, R.id.img_remove_ads, "field 'imgRemoveAds'", ImageView.class);
        target.layoutIP = Utils.findRequiredViewAsType(source, R.id.layout_ip, "field 'layoutIP'", RelativeLayout.class);
        target.layoutShareScreenShot = Utils.findRequiredViewAsType(source, R.id.layout_share_screenshot, "field 'layoutShareScreenShot'", LinearLayout.class);
        target.txtDate = Utils.findRequiredViewAsType(source, R.id.txt_date, "field 'txtDate'", TextView.class);
        target.txtDownload = Utils.findRequiredViewAsType(source, R.id.txt_download, "field 'txtDownload'", TextView.class);
        target.txtIpPrivate = Utils.findRequiredViewAsType(source, R.id.txt_ip_private, "field 'txtIpPrivate'", TextView.class);
        target.txtIpPublic = Utils.findRequiredViewAsType(source, R.id.txt_ip_public, "field 'txtIpPublic'", TextView.class);
        target.txtNameInternet = Utils.findRequiredViewAsType(source, R.id.txt_name_internet, "field 'txtNameInternet'", TextView.class);
        target.txtPing = Utils.findRequiredViewAsType(source, R.id.txt_ping, "field 'txtPing'", TextView.class);
        target.txtResultSignal = Utils.findRequiredViewAsType(source, R.id.txt_result_signal, "field 'txtResultSignal'", TextView.class);
        target.txtUpload = Utils.findRequiredViewAsType(source, R.id.txt_upload, "field 'txtUpload'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.img_back, "method 'onViewClicked'");
        imgBack = view;
        // Debouncing ignores clicks that follow the first in quick succession, so a double tap
        // does not start two activities.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_share, "method 'onViewClicked'");
        imgShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_start, "method 'onViewClicked'");
        btnStart = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        CompleteActivity target = this.target;
        // A second unbind throws, since the first one sets target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Clearing the fields and listeners drops the references between the activity and its
        // views.
        target.imgNameWifi = null;
        target.imgRemoveAds = null;
        target.layoutIP = null;
        target.layoutShareScreenShot = null;
        target.txtDate = null;
        target.txtDownload = null;
        target.txtIpPrivate = null;
        target.txtIpPublic = null;
        target.txtNameInternet = null;
        target.txtPing = null;
        target.txtResultSignal = null;
        target.txtUpload = null;

        imgBack.setOnClickListener(null);
        imgBack = null;
        imgShare.setOnClickListener(null);
        imgShare = null;
        btnStart.setOnClickListener(null);
        btnStart = null;
    }
}
