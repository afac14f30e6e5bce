/*
 * Binds ConnectedDeviceActivity's annotated view fields to views found by id in the source view,
 * and clears them again in unbind. Binding must happen before the activity touches those fields,
 * and unbind can run only once.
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

public class ConnectedDeviceActivity_ViewBinding implements Unbinder {
    private ConnectedDeviceActivity target;

    public ConnectedDeviceActivity_ViewBinding(ConnectedDeviceActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is missing or the view has a different type, and
        // its message names the field.
        target.btnRefresh = Utils.findRequiredViewAsType(source, R.id.btn_refresh, "field 'btnRefresh'", ImageView.class);
        target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back, "field 'imgBack'", ImageView.class);
        target.imLostConect = Utils.findRequiredViewAsType(source, R.id.img_lost_conection, "field 'imLostConect'", ImageView.class);
        target.layoutConnectionLost = Utils.findRequiredViewAsType(source, R.id.layout_connection_lost, "field 'layoutConnectionLost'", RelativeLayout.class);
        target.tvConnectionLost = Utils.findRequiredViewAsType(source, R.id.tv_connection_lost, "field 'tvConnectionLost'", TextView.class);
        target.txtLostConnect = Utils.findRequiredViewAsType(source, R.id.txt_lost_connect, "field 'txtLostConnect'", TextView.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        ConnectedDeviceActivity target = this.target;
        // target is nulled on the first unbind, so a second call throws IllegalStateException.
        if (target != null) {
            this.target = null;
            target.btnRefresh = null;
            target.imgBack = null;
            target.imLostConect = null;
            target.layoutConnectionLost = null;
            target.tvConnectionLost = null;
            target.txtLostConnect = null;
            target.viewPager = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
