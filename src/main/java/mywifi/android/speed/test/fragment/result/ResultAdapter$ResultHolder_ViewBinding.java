/*
 * Connects a ResultHolder's four TextView fields to views found by id in the item layout, and
 * clears them again on unbind. The constructor fails if a required view is missing or has another
 * type. The description strings name the field in that error message.
 */
package mywifi.android.speed.test.fragment.result;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import mywifi.android.speed.test.R;

public class ResultAdapter$ResultHolder_ViewBinding implements Unbinder {
  private ResultAdapter.ResultHolder target;

  public ResultAdapter$ResultHolder_ViewBinding(ResultAdapter.ResultHolder target, View source) {
    this.target = target;

    target.txtDownloadRate = Utils.findRequiredViewAsType(source, R.id.txt_download_rate, "field 'txtDownloadRate'", TextView.class);
    target.txtTime = Utils.findRequiredViewAsType(source, R.id.txt_time, "field 'txtTime'", TextView.class);
    target.txtUploadRate = Utils.findRequiredViewAsType(source, R.id.txt_upload_rate, "field 'txtUploadRate'", TextView.class);
    target.txtWifiName = Utils.findRequiredViewAsType(source, R.id.txt_wifi_name, "field 'txtWifiName'", TextView.class);
  }

  @Override
  public void unbind() {
    ResultAdapter.ResultHolder target = this.target;
    // target is null after the first unbind, so a second call throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtDownloadRate = null;
    target.txtTime = null;
    target.txtUploadRate = null;
    target.txtWifiName = null;
  }
}
