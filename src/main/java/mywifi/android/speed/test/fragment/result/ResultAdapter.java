package mywifi.android.speed.test.fragment.result;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import c.b.d.e_2;

import java.text.DecimalFormat;
import java.util.List;

import mywifi.android.speed.test.DetailHistoryActivity;
import mywifi.android.speed.test.R;
import mywifi.android.speed.test.utils.InterstitialAdManager;
import mywifi.android.speed.test.database.SpeedResult;

/**
 * Lists results with one extra trailing item that is always rendered as an ad row.
 */
public class ResultAdapter extends RecyclerView.f_2<RecyclerView.b0> {

    private List<SpeedResult> results;
    private Activity activity;
    private int adViewType = 1;
    private int resultViewType = 0;


    public ResultAdapter(Activity activity, List<SpeedResult> results) {
        this.activity = activity;
        this.results = results;
        // Appends a placeholder to the caller's list itself, so the count is one more than the
        // number of stored results.
        results.add(new SpeedResult());
    }

    @Override
    public int e() {
        return results.size();
    }

    @Override
    public int g(int position) {
        // The last position is the ad slot, so with n results position n is the ad.
        if (position == results.size() - 1) {
            return adViewType;
        } else {
            return resultViewType;
        }
    }

    @Override
    public void l(RecyclerView.b0 holder, int position) {
        if (holder instanceof ResultHolder) {
            ResultHolder result = (ResultHolder) holder;
            // Ad holders are skipped, so the placeholder entity is never bound.
            result.bind(results.get(position));
        }
    }

    @Override
    public RecyclerView.b0 n(ViewGroup parent, int viewType) {
        if (viewType == adViewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_ads_layout, parent, false);
            return new AdHolder(view);
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.item_result, parent, false);
        return new ResultHolder(view);
    }

    /**
     * The new list gets no placeholder, so afterwards the last real result is shown as the ad row.
     */
    public void setResults(List<SpeedResult> results) {
        this.results = results;
        j();
    }

    class ResultHolder extends RecyclerView.b0 {
        @BindView(R.id.txt_download_rate)
        TextView txtDownloadRate;
        @BindView(R.id.txt_time)
        TextView txtTime;
        @BindView(R.id.txt_upload_rate)
        TextView txtUploadRate;
        @BindView(R.id.txt_wifi_name)
        TextView txtWifiName;


        private SpeedResult result;

        ResultHolder(View view) {
            super(view);
            ButterKnife.b(this, view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entity is serialized to a string so it can travel as an Intent extra to
                    // the detail screen.
                    String data = (new e_2()).r(result);
                    Intent intent = new Intent(activity, DetailHistoryActivity.class);
                    intent.putExtra("RESULT", data);
                    InterstitialAdManager.getInstance().init(activity);
                    InterstitialAdManager.getInstance().showInterstitialThenStart(activity, intent);
                }
            });
        }

        public void bind(SpeedResult result) {
            this.result = result;
            // Formatting a null value throws, so the whole bind is abandoned on the first null and
            // later views keep their previous text.
            try {
                // At most two decimals, with no trailing zeros: 12.5 shows as "12.5", 3.456 as
                // "3.46".
                DecimalFormat df = new DecimalFormat("#.##");
                df.format(result.getPing());
                String download = df.format(result.getDownload());
                String upload = df.format(result.getUpload());
                txtDownloadRate.setText(download);
                txtUploadRate.setText(upload);
                txtTime.setText(result.getTime());
                txtWifiName.setText(result.getName());
            } catch (Exception e) {
            }
        }
    }

    class AdHolder extends RecyclerView.b0 {

        AdHolder(View view) {
            super(view);
            ButterKnife.b(this, view);
        }
    }
}
