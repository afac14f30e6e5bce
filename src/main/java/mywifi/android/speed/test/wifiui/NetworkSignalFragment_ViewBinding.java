/*
 * Fills and clears the four view fields of NetworkSignalFragment. The constructor looks each one
 * up by id in the inflated layout, and findRequiredViewAsType throws if a view is missing or of
 * another type. unbind sets them back to null and works only once, since a second call finds
 * target already cleared and throws.
 */
package mywifi.android.speed.test.wifiui;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mywifi.android.speed.test.R;

public class NetworkSignalFragment_ViewBinding implements Unbinder {
  private NetworkSignalFragment target;

  public NetworkSignalFragment_ViewBinding(NetworkSignalFragment target, View source) {
    this.target = target;

    target.layoutChangeWifi = Utils.findRequiredViewAsType(source, R.id.layout_wifi, "field 'layoutChangeWifi'", ConstraintLayout.class);
    target.tvWifiName = Utils.findRequiredViewAsType(source, R.id.tv_wifi_name, "field 'tvWifiName'", TextView.class);
    target.tvSignalSpeed = Utils.findRequiredViewAsType(source, R.id.txt_result_speed, "field 'tvSignalSpeed'", TextView.class);
    target.txtMbs = Utils.findRequiredViewAsType(source, R.id.txt_mbps, "field 'txtMbs'", TextView.class);
  }

  @Override
  public void unbind() {
    NetworkSignalFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutChangeWifi = null;
    target.tvWifiName = null;
    target.tvSignalSpeed = null;
    target.txtMbs = null;
  }
}
