/*
 * Binds the four view fields of a HostAdapter.HostViewHolder to views found by id in a row's root
 * view, and clears them again in unbind. The constructor fills the fields and keeps the holder as
 * target; unbind nulls both and works only once.
 */
package mywifi.android.speed.test.AdapterMain;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mywifi.android.speed.test.R;

public class HostAdapter$HostViewHolder_ViewBinding implements Unbinder {
  private HostAdapter.HostViewHolder target;

  public HostAdapter$HostViewHolder_ViewBinding(HostAdapter.HostViewHolder target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType looks up each id in source and casts it to the given class;
    // the quoted field name labels failures.
    target.layoutHost = Utils.findRequiredViewAsType(source, R.id.layout_host, "field 'layoutHost'", ConstraintLayout.class);
    target.tvHostIp = Utils.findRequiredViewAsType(source, R.id.tv_host_ip, "field 'tvHostIp'", TextView.class);
    target.tvHostName = Utils.findRequiredViewAsType(source, R.id.tv_host_name, "field 'tvHostName'", TextView.class);
    target.tvHostVendor = Utils.findRequiredViewAsType(source, R.id.tv_host_vendor, "field 'tvHostVendor'", TextView.class);
  }

  @Override
  public void unbind() {
    HostAdapter.HostViewHolder target = this.target;
    // A null target means unbind has already run, so a second call throws instead of silently
    // clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each bound field drops the holder's references to the row's views.
    target.layoutHost = null;
    target.tvHostIp = null;
    target.tvHostName = null;
    target.tvHostVendor = null;
  }
}
