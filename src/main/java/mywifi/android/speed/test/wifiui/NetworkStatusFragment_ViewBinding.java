/*
 * Connects NetworkStatusFragment to its inflated layout. The constructor looks up each annotated
 * view id in the source view and assigns it to the matching fragment field, and unbind sets those
 * fields back to null. This is the class that ButterKnife.bind(this, view) creates for the
 * fragment.
 */
package mywifi.android.speed.test.wifiui;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mywifi.android.speed.test.R;

public class NetworkStatusFragment_ViewBinding implements Unbinder {
    private NetworkStatusFragment target;

    /**
     * findRequiredViewAsType throws when an id is missing or the view has the wrong type, and the
     * quoted field name goes into that error message. The target is kept so that unbind can clear
     * it.
     */
    public NetworkStatusFragment_ViewBinding(NetworkStatusFragment target, View source) {
        this.target = target;
        target.layoutChangeWifi = Utils.findRequiredViewAsType(source, R.id.layout_wifi, "field 'layoutChangeWifi'", ConstraintLayout.class);
        target.tvBSSID = Utils.findRequiredViewAsType(source, R.id.tv_bssid, "field 'tvBSSID'", TextView.class);
        target.tvLAN = Utils.findRequiredViewAsType(source, R.id.tv_lan, "field 'tvLAN'", TextView.class);
        target.tvMac = Utils.findRequiredViewAsType(source, R.id.tv_mac, "field 'tvMac'", TextView.class);
        target.tvSSID = Utils.findRequiredViewAsType(source, R.id.tv_ssid, "field 'tvSSID'", TextView.class);
        target.tvSignal = Utils.findRequiredViewAsType(source, R.id.tv_signal, "field 'tvSignal'", TextView.class);
        target.tvVendor = Utils.findRequiredViewAsType(source, R.id.tv_vendor, "field 'tvVendor'", TextView.class);
        target.tvWAN = Utils.findRequiredViewAsType(source, R.id.tv_wan, "field 'tvWAN'", TextView.class);
        target.tvWifiName = Utils.findRequiredViewAsType(source, R.id.tv_wifi_name, "field 'tvWifiName'", TextView.class);
    }

    @Override
    public void unbind() {
        NetworkStatusFragment target = this.target;
        // Clearing target first makes unbind one-shot: a second call finds null and reaches the
        // IllegalStateException below.
        if (target != null) {
            this.target = null;
            target.layoutChangeWifi = null;
            target.tvBSSID = null;
            target.tvLAN = null;
            target.tvMac = null;
            target.tvSSID = null;
            target.tvSignal = null;
            target.tvVendor = null;
            target.tvWAN = null;
            target.tvWifiName = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
