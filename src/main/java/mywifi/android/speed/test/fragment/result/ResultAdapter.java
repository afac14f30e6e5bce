/*
 * Shows stored speed results in a RecyclerView, followed by an ad row. The constructor copies the
 * list and appends an empty SpeedResult so that an extra last position exists. getItemViewType
 * maps that last position to the ad layout and every other position to a result row. Result rows
 * take their text from the SpeedResult at their position. Tapping a result row turns it into JSON
 * and passes an intent for DetailHistoryActivity to the interstitial ad manager.
 */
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

import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import mywifi.android.speed.test.DetailHistoryActivity;
import mywifi.android.speed.test.R;
import mywifi.android.speed.test.utils.InterstitialAdManager;
import mywifi.android.speed.test.database.SpeedResult;

public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SpeedResult> results;
    private Activity activity;
    /**
     * getItemViewType returns one of these two values, and onCreateViewHolder chooses a layout by
     * the value it gets.
     */
    private int adViewType = 1;
    private int resultViewType = 0;


    public ResultAdapter(Activity activity, List<SpeedResult> results) {
        this.activity = activity;
        this.results = new ArrayList<>(results);
        // Appends a placeholder to its own copy, so the count is one more than the number of
        // stored results and the caller's list keeps only the stored ones.
        this.results.add(new SpeedResult());
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 stored results the size is 4: positions 0 to 2 are result rows and
        // position 3 is the ad.
        if (position == results.size() - 1) {
            return adViewType;
        } else {
            return resultViewType;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad holders get no data; only result rows are bound.
        if (holder instanceof ResultHolder) {
            ResultHolder result = (ResultHolder) holder;
            result.bind(results.get(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than adViewType inflates a result row.
        if (viewType == adViewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_ads_layout, parent, false);
            return new AdHolder(view);
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.item_result, parent, false);
        return new ResultHolder(view);
    }

    public void setResults(List<SpeedResult> results) {
        // Replaces the whole list and redraws every row.
        this.results = results;
        notifyDataSetChanged();
    }

    class ResultHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.txt_download_rate)
        TextView txtDownloadRate;
        @BindView(R.id.txt_time)
        TextView txtTime;
        @BindView(R.id.txt_upload_rate)
        TextView txtUploadRate;
        @BindView(R.id.txt_wifi_name)
        TextView txtWifiName;


        /**
         * The result last bound to this holder, read by the click listener, so a recycled holder
         * opens the result it currently shows.
         */
        private SpeedResult result;

        ResultHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result is serialized with Gson and sent under the "RESULT" extra, where
                    // the detail screen can read it.
                    String data = (new Gson()).toJson(result);
                    Intent intent = new Intent(activity, DetailHistoryActivity.class);
                    intent.putExtra("RESULT", data);
                    // The manager is initialised with the activity before the intent is handed to
                    // showInterstitialThenStart.
                    InterstitialAdManager.getInstance().init(activity);
                    InterstitialAdManager.getInstance().showInterstitialThenStart(activity, intent);
                }
            });
        }

        public void bind(SpeedResult result) {
            this.result = result;
            try {
                // "#.##" keeps at most two decimals and drops trailing zeros, so 40.0 gives "40"
                // and 3.456 gives "3.46". A null ping, download or upload makes format throw, and
                // the empty catch then leaves the remaining text views unchanged.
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

    class AdHolder extends RecyclerView.ViewHolder {

        AdHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
