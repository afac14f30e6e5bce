/*
 * Binds HistoryFragment's empty-state layout, result list and native ad view from the root view,
 * and forwards debounced taps on the delete-all icon to onViewClicked. unbind clears those fields
 * and the listener and may run only once.
 */
package mywifi.android.speed.test;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.nativead.NativeAdView;

public class HistoryFragment_ViewBinding implements Unbinder {
    private HistoryFragment target;

    private View imgDeleteAllView;

    public HistoryFragment_ViewBinding(final HistoryFragment target, View view) {
        this.target = target;
        target.layoutNothing = Utils.findRequiredViewAsType(view, R.id.layout_nothing, "field 'layoutNothing'", RelativeLayout.class);
        target.listResults = Utils.findRequiredViewAsType(view, R.id.list_results, "field 'listResults'", RecyclerView.class);
        target.adView = Utils.findRequiredViewAsType(view, R.id.nativeAdViewBig, "field 'adView'", NativeAdView.class);
        // The delete-all view is kept here because the fragment has no field for it, which lets
        // unbind remove its listener.
        View clickView = Utils.findRequiredView(view, R.id.img_delete_all, "method 'onViewClicked'");
        this.imgDeleteAllView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
    }

    @Override
    public void unbind() {
        HistoryFragment target = this.target;
        if (target == null) {
            // Reached on a second unbind, since target is nulled on the first.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.layoutNothing = null;
        target.listResults = null;
        target.adView=null;
        this.imgDeleteAllView.setOnClickListener(null);
        this.imgDeleteAllView = null;
    }
}
