/*
 * Looks up each of the fragment's views in the given root view by resource id, stores it in the
 * matching fragment field, and sends clicks on the network-name layout to the fragment's onClick.
 * The quoted description strings only feed the error that ButterKnife throws when a view is
 * missing or has the wrong type. unbind undoes every assignment and detaches the listener. It may
 * run only once per binding; a second call throws IllegalStateException.
 */
package mywifi.android.speed.test.fragment.speed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mywifi.android.speed.test.R;

public class SpeedFragment_ViewBinding implements Unbinder {
    /**
     * Kept so unbind can reach the fragment; null means the bindings are already cleared.
     */
    private SpeedFragment target;
    /**
     * Held only so unbind can remove the click listener from this view.
     */
    private View layoutNetworkNameView;

    public SpeedFragment_ViewBinding(final SpeedFragment speedFragment, View view) {
        this.target = speedFragment;
        speedFragment.imgNameWifi = Utils.findRequiredViewAsType(view, R.id.img_name_wifi, "field 'imgNameWifi'", ImageView.class);
        speedFragment.imgNeedle = Utils.findRequiredViewAsType(view, R.id.img_needle, "field 'imgNeedle'", ImageView.class);
        speedFragment.imgSpeedMeter = Utils.findRequiredViewAsType(view, R.id.img_speed_meter, "field 'imgSpeedMeter'", ImageView.class);
        speedFragment.layoutInfoResult = Utils.findRequiredViewAsType(view, R.id.layout_info_result, "field 'layoutInfoResult'", LinearLayout.class);
        // Fetched as a plain View first because the same object needs the click listener as well
        // as the typed field.
        View networkNameView = Utils.findRequiredView(view, R.id.layout_network_name, "field 'layoutNetworkName' and method 'onClick'");
        speedFragment.layoutNetworkName = Utils.castView(networkNameView, R.id.layout_network_name, "field 'layoutNetworkName'", LinearLayout.class);
        this.layoutNetworkNameView = networkNameView;
        // ButterKnife's debouncing listener drops a click that arrives while an earlier one is
        // still being handled.
        networkNameView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Passes the clicked view along so onClick can tell which id fired.
                speedFragment.onClick(view);
            }
        });
        speedFragment.layoutNoSpeedTest = Utils.findRequiredViewAsType(view, R.id.layout_no_speed_test, "field 'layoutNoSpeedTest'", RelativeLayout.class);
        speedFragment.layoutTesting = Utils.findRequiredViewAsType(view, R.id.layout_testing, "field 'layoutTesting'", LinearLayout.class);
        speedFragment.layoutTitleDownload = Utils.findRequiredViewAsType(view, R.id.layout_title_download, "field 'layoutTitleDownload'", RelativeLayout.class);
        speedFragment.layoutTitlePing = Utils.findRequiredViewAsType(view, R.id.layout_title_ping, "field 'layoutTitlePing'", RelativeLayout.class);
        speedFragment.layoutTitleUpload = Utils.findRequiredViewAsType(view, R.id.layout_title_upload, "field 'layoutTitleUpload'", RelativeLayout.class);
        speedFragment.layoutWifi = Utils.findRequiredViewAsType(view, R.id.layout_wifi, "field 'layoutWifi'", LinearLayout.class);
        speedFragment.buttonContinue = Utils.findRequiredViewAsType(view, R.id.continueButton, "field 'buttonContinue'", Button.class);
        speedFragment.txtDownload = Utils.findRequiredViewAsType(view, R.id.txt_download, "field 'txtDownload'", TextView.class);
        speedFragment.txtMbps = Utils.findRequiredViewAsType(view, R.id.txt_mbps, "field 'txtMbps'", TextView.class);
        speedFragment.txtNameWifi = Utils.findRequiredViewAsType(view, R.id.txt_name_wifi, "field 'txtNameWifi'", TextView.class);
        speedFragment.txtPing = Utils.findRequiredViewAsType(view, R.id.txt_ping, "field 'txtPing'", TextView.class);
        speedFragment.txtResultSpeed = Utils.findRequiredViewAsType(view, R.id.txt_result_speed, "field 'txtResultSpeed'", TextView.class);
        speedFragment.txtStatusSpeedTest = Utils.findRequiredViewAsType(view, R.id.txt_status_speedtest, "field 'txtStatusSpeedTest'", TextView.class);
        speedFragment.txtUpload = Utils.findRequiredViewAsType(view, R.id.txt_upload, "field 'txtUpload'", TextView.class);
    }

    @Override
    public void unbind() {
        SpeedFragment speedFragment = this.target;
        if (speedFragment != null) {
            // Cleared before the fields so that any later call falls through to the exception
            // below.
            this.target = null;
            speedFragment.imgNameWifi = null;
            speedFragment.imgNeedle = null;
            speedFragment.imgSpeedMeter = null;
            speedFragment.layoutInfoResult = null;
            speedFragment.layoutNetworkName = null;
            speedFragment.layoutNoSpeedTest = null;
            speedFragment.layoutTesting = null;
            speedFragment.layoutTitleDownload = null;
            speedFragment.layoutTitlePing = null;
            speedFragment.layoutTitleUpload = null;
            speedFragment.layoutWifi = null;
            speedFragment.buttonContinue = null;
            speedFragment.txtDownload = null;
            speedFragment.txtMbps = null;
            speedFragment.txtNameWifi = null;
            speedFragment.txtPing = null;
            speedFragment.txtResultSpeed = null;
            speedFragment.txtStatusSpeedTest = null;
            speedFragment.txtUpload = null;
            // The listener captures the fragment, so detaching it stops the view from keeping the
            // fragment reachable.
            this.layoutNetworkNameView.setOnClickListener(null);
            this.layoutNetworkNameView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
