/*
 * Binds eight views of the WifiDeviceFragment layout into the fragment's package-private fields,
 * and sets them back to null on unbind. The constructor fills every field, or
 * findRequiredViewAsType raises an error for a view that is missing or has another type, so once
 * binding succeeds the fragment can use any of them. After unbind all eight fields are null, which
 * is the state the fragment's null checks detect. unbind works only once, and a second call
 * throws.
 */
package mywifi.android.speed.test.wifiui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eyalbira.loadingdots.LoadingDots;

import mywifi.android.speed.test.R;

public class WifiDeviceFragment_ViewBinding implements Unbinder {
    private WifiDeviceFragment target;

    /**
     * The quoted text names the field in the error message raised when its id is not found under
     * view.
     */
    public WifiDeviceFragment_ViewBinding(WifiDeviceFragment wifiDeviceFragment, View view) {
        this.target = wifiDeviceFragment;
        wifiDeviceFragment.layoutChangeWifi = Utils.findRequiredViewAsType(view, R.id.layout_change_wifi, "field 'layoutChangeWifi'", ConstraintLayout.class);
        wifiDeviceFragment.layoutProgressBar = Utils.findRequiredViewAsType(view, R.id.layout_progress_bar, "field 'layoutProgressBar'", ConstraintLayout.class);
        wifiDeviceFragment.loadingDots = Utils.findRequiredViewAsType(view, R.id.loading_dot, "field 'loadingDots'", LoadingDots.class);
        wifiDeviceFragment.progressBar = Utils.findRequiredViewAsType(view, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        wifiDeviceFragment.rcvHosts = Utils.findRequiredViewAsType(view, R.id.rcvHosts, "field 'rcvHosts'", RecyclerView.class);
        wifiDeviceFragment.tvDevicesNumber = Utils.findRequiredViewAsType(view, R.id.tv_devices_number, "field 'tvDevicesNumber'", TextView.class);
        wifiDeviceFragment.tvSearching = Utils.findRequiredViewAsType(view, R.id.tv_searching, "field 'tvSearching'", TextView.class);
        wifiDeviceFragment.tvWifiName = Utils.findRequiredViewAsType(view, R.id.tv_wifi_name, "field 'tvWifiName'", TextView.class);
    }

    @Override
    public void unbind() {
        // target is set to null before the view fields are cleared, so a repeat call finds null
        // and reaches the exception below.
        WifiDeviceFragment wifiDeviceFragment = this.target;
        if (wifiDeviceFragment != null) {
            this.target = null;
            wifiDeviceFragment.layoutChangeWifi = null;
            wifiDeviceFragment.layoutProgressBar = null;
            wifiDeviceFragment.loadingDots = null;
            wifiDeviceFragment.progressBar = null;
            wifiDeviceFragment.rcvHosts = null;
            wifiDeviceFragment.tvDevicesNumber = null;
            wifiDeviceFragment.tvSearching = null;
            wifiDeviceFragment.tvWifiName = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
