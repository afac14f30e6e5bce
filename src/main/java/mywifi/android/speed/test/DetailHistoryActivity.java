/*
 * Displays one stored speed result from its JSON extra: ping, download and upload to two decimals,
 * the time, a signal rating, and the network name and addresses split from the stored name. The
 * back, share and delete buttons go through one click handler. Share captures the results layout
 * as an image and sends it with a content URI; delete removes the row through the DataManager
 * singleton and closes the screen.
 */
package mywifi.android.speed.test;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;

import java.io.File;
import java.text.DecimalFormat;

import mywifi.android.speed.test.ApiData.manager.DataManager;
import mywifi.android.speed.test.database.SpeedResult;
import mywifi.android.speed.test.util.ScreenshotSaver;

/**
 * Shows one stored result, passed in as the "RESULT" extra, and lets the user share or delete it.
 */
public class DetailHistoryActivity extends BaseNativeAdActivity {

    @BindView(R.id.img_name_internet)
    ImageView imgNameWifi;
    @BindView(R.id.layout_ip)
    RelativeLayout layoutIP;
    @BindView(R.id.layout_share_screenshot)
    LinearLayout layoutShareScreenShot;
    @BindView(R.id.txt_date)
    TextView txtDate;
    @BindView(R.id.txt_download)
    TextView txtDownload;
    @BindView(R.id.txt_ip_private)
    TextView txtIpPrivate;
    @BindView(R.id.txt_ip_public)
    TextView txtIpPublic;
    @BindView(R.id.txt_name_internet)
    TextView txtNameInternet;
    @BindView(R.id.txt_ping)
    TextView txtPing;
    @BindView(R.id.txt_result_signal)
    TextView txtResultSignal;
    @BindView(R.id.txt_upload)
    TextView txtUpload;

    /**
     * Deserialized copy of the extra; greenDAO deletes by key, so the id it carries picks the row
     * to remove.
     */
    private SpeedResult result;

    @Override
    protected int getAdLayoutId() {
        return R.layout.activity_detail_history_test;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getAdLayoutId());
        ButterKnife.bind(this);
        // The extra must hold a SpeedResult serialized as JSON; without it Gson yields null and
        // the lines below fail.
        result = new Gson().fromJson(getIntent().getStringExtra("RESULT"), SpeedResult.class);
        // Up to two decimals with no trailing zeros: 45.678 shows as 45.68, and 8.0 shows as 8.
        DecimalFormat formatter = new DecimalFormat("#.##");
        txtPing.setText(formatter.format(result.getPing()));
        txtDownload.setText(formatter.format(result.getDownload()));
        txtUpload.setText(formatter.format(result.getUpload()));
        txtDate.setText(result.getTime());
        CompleteActivity.showSignalStrength(txtResultSignal, result.getDownload());
        // Name is stored as "network-privateIp-publicIp"
        String[] parts = result.getName().split(CompleteActivity.NAME_PARTS);
        // String.split drops trailing empty strings, so a name whose last part is empty gives
        // fewer parts. Each field is set only when its part exists, and the IP row is hidden when
        // only the network name is present.
        txtNameInternet.setText(parts.length > 0 ? parts[0] : "");
        layoutIP.setVisibility(parts.length > 1 ? View.VISIBLE : View.GONE);
        if (parts.length > 1) txtIpPrivate.setText(parts[1]);
        if (parts.length > 2) txtIpPublic.setText(parts[2]);
    }

    private void shareScreenshot() {
        // The drawing cache must be on before getDrawingCache is called, or there may be no bitmap
        // to save.
        layoutShareScreenShot.setDrawingCacheEnabled(true);
        String file = ScreenshotSaver.saveScreenshot(layoutShareScreenShot.getDrawingCache());
        // The authority has to match a FileProvider declared for this app, and the read grant on
        // the intent lets the receiving app open the content URI.
        Uri uri = FileProvider.getUriForFile(this, "mywifi.android.speed.test.provider", new File(file));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType("image/jpg");
        try {
            startActivity(share);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Error share!", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick({R.id.img_back, R.id.img_share, R.id.img_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_share:
                shareScreenshot();
                break;
            case R.id.img_delete:
                DataManager.query().getDatabase().resultDao().delete(result);
                finish();
                break;
        }
    }
}
