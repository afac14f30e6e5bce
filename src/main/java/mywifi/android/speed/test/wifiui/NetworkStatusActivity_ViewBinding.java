/*
 * Fills and clears the six view fields of NetworkStatusActivity from its layout. Each lookup by id
 * uses findRequiredViewAsType, which throws when the view is absent or cannot be cast to the
 * field's type, so the layout must contain all six. unbind nulls the fields and the stored target,
 * and calling it a second time throws IllegalStateException.
 */
package mywifi.android.speed.test.wifiui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mywifi.android.speed.test.R;

public class NetworkStatusActivity_ViewBinding implements Unbinder {
  private NetworkStatusActivity target;

  public NetworkStatusActivity_ViewBinding(NetworkStatusActivity target, View source) {
    this.target = target;

    target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
    target.imLostConect = Utils.findRequiredViewAsType(source, R.id.img_lost_conection, "field 'imLostConect'", ImageView.class);
    target.layoutConnectionLost = Utils.findRequiredViewAsType(source, R.id.layout_connection_lost, "field 'layoutConnectionLost'", RelativeLayout.class);
    target.tvConnectionLost = Utils.findRequiredViewAsType(source, R.id.tv_connection_lost, "field 'tvConnectionLost'", TextView.class);
    target.txtLostConnect = Utils.findRequiredViewAsType(source, R.id.txt_lost_connect, "field 'txtLostConnect'", TextView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    NetworkStatusActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a repeated unbind fail at the check above.
    this.target = null;

    target.imgBack = null;
    target.imLostConect = null;
    target.layoutConnectionLost = null;
    target.tvConnectionLost = null;
    target.txtLostConnect = null;
    target.viewPager = null;
  }
}
