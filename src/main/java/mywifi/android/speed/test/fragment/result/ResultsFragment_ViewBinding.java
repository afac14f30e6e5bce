/*
 * Connects ResultsFragment to its layout. It finds the back image, the empty layout and the
 * results list by id and stores them in the activity's fields. It also attaches debounced click
 * listeners to the back and delete-all images, and both listeners call onViewClicked. The two
 * clicked views are kept so that unbind can remove their listeners after clearing the fields; a
 * second unbind throws.
 */
package mywifi.android.speed.test.fragment.result;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import mywifi.android.speed.test.R;

public class ResultsFragment_ViewBinding implements Unbinder {
  private ResultsFragment target;

  private View imBackView;

  private View deleteAllView;


  public ResultsFragment_ViewBinding(ResultsFragment target, View source) {
    this.target = target;

    View imBack = Utils.findRequiredView(source, R.id.img_back, "field 'imBack' and method 'onViewClicked'");
    target.imBack = Utils.castView(imBack, R.id.img_back, "field 'imBack'", ImageView.class);
    imBackView = imBack;
    // The debouncing listener drops a second tap that arrives before the first has been handled,
    // so one quick double tap reaches onViewClicked only once.
    imBack.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.layoutNothing = Utils.findRequiredViewAsType(source, R.id.layout_nothing, "field 'layoutNothing'", RelativeLayout.class);
    target.listResults = Utils.findRequiredViewAsType(source, R.id.list_results, "field 'listResults'", RecyclerView.class);
    View view;
    // The delete-all image has no field in the activity; only its click listener is bound, and the
    // view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.img_delete_all, "method 'onViewClicked'");
    deleteAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ResultsFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imBack = null;
    target.layoutNothing = null;
    target.listResults = null;

    // Removing the listeners stops these views from calling onViewClicked on an activity whose
    // fields have been cleared.
    imBackView.setOnClickListener(null);
    imBackView = null;
    deleteAllView.setOnClickListener(null);
    deleteAllView = null;
  }
}
