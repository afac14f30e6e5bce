/*
 * Looks up six views in a WifiActivitySignal layout by id and stores them in the activity's
 * fields, then sets the same fields back to null on unbind. The constructor fills all six at once,
 * so the activity can use any of them right after binding. unbind works only once: the first call
 * clears target, and any later call reaches the throw.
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

public class WifiActivitySignal_ViewBinding implements Unbinder {
    private WifiActivitySignal target;

    /**
     * The quoted text names the field in the error that findRequiredViewAsType raises when its id
     * is absent from the view tree or the view has another type.
     */
    public WifiActivitySignal_ViewBinding(WifiActivitySignal wifiActivitySignal, View view) {
        this.target = wifiActivitySignal;
        wifiActivitySignal.imLostConect = Utils.findRequiredViewAsType(view, R.id.img_lost_conection, "field 'imLostConect'", ImageView.class);
        wifiActivitySignal.imgBack = Utils.findRequiredViewAsType(view, R.id.img_back, "field 'imgBack'", ImageView.class);
        wifiActivitySignal.layoutConnectionLost = Utils.findRequiredViewAsType(view, R.id.layout_connection_lost, "field 'layoutConnectionLost'", RelativeLayout.class);
        wifiActivitySignal.tvConnectionLost = Utils.findRequiredViewAsType(view, R.id.tv_connection_lost, "field 'tvConnectionLost'", TextView.class);
        wifiActivitySignal.txtLostConnect = Utils.findRequiredViewAsType(view, R.id.txt_lost_connect, "field 'txtLostConnect'", TextView.class);
        wifiActivitySignal.viewPager = Utils.findRequiredViewAsType(view, R.id.viewPager, "field 'viewPager'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        // target is copied to a local and set to null before the fields are cleared, so a repeat
        // call finds null and reaches the exception below.
        WifiActivitySignal wifiActivitySignal = this.target;
        if (wifiActivitySignal != null) {
            this.target = null;
            wifiActivitySignal.imLostConect = null;
            wifiActivitySignal.imgBack = null;
            wifiActivitySignal.layoutConnectionLost = null;
            wifiActivitySignal.tvConnectionLost = null;
            wifiActivitySignal.txtLostConnect = null;
            wifiActivitySignal.viewPager = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
