package mywifi.android.speed.test.fragment.result;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.c.c_2;

import mywifi.android.speed.test.R;

public class ResultAdapter$ResultHolder_ViewBinding implements Unbinder {
  private ResultAdapter.ResultHolder target;

  public ResultAdapter$ResultHolder_ViewBinding(ResultAdapter.ResultHolder target, View source) {
    this.target = target;

    target.txtDownloadRate = c_2.c(source, R.id.txt_download_rate, "field 'txtDownloadRate'", TextView.class);
    target.txtTime = c_2.c(source, R.id.txt_time, "field 'txtTime'", TextView.class);
    target.txtUploadRate = c_2.c(source, R.id.txt_upload_rate, "field 'txtUploadRate'", TextView.class);
    target.txtWifiName = c_2.c(source, R.id.txt_wifi_name, "field 'txtWifiName'", TextView.class);
  }

  @Override
  public void a() {
    ResultAdapter.ResultHolder target = this.target;
    // Unbinding twice is treated as an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtDownloadRate = null;
    target.txtTime = null;
    target.txtUploadRate = null;
    target.txtWifiName = null;
  }
}
