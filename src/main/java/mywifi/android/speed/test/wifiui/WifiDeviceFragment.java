/*
 * Fragment that lists the hosts found on the current Wifi, with a progress bar, an animated
 * searching label and a device count. ButterKnife binds its views in onCreateView. Most public
 * update methods check a bound view for null and do nothing before the view exists, but
 * updateHosts needs the view to be bound. The host list comes from the constructor or from
 * updateHosts, and a new HostAdapter is built around it each time. setWifiName stores the name so
 * that onCreateView can show it on a view created later.
 */
package mywifi.android.speed.test.wifiui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.eyalbira.loadingdots.LoadingDots;

import java.util.List;

import mywifi.android.speed.test.AdapterMain.HostAdapter;
import mywifi.android.speed.test.R;
import mywifi.android.speed.test.network.HostInfo;

/**
 * Shows the hosts found on the current Wifi with scan progress; the last instance to run onCreate is
 * reachable through getInstance.
 */
public class WifiDeviceFragment extends Fragment {
    /**
     * Overwritten in each onCreate, and nothing here sets it back to null.
     */
    private static WifiDeviceFragment sInstance;
    HostAdapter hostAdapter;
    Unbinder unbinder;
    @BindView(R.id.layout_change_wifi)
    ConstraintLayout layoutChangeWifi;
    @BindView(R.id.layout_progress_bar)
    ConstraintLayout layoutProgressBar;
    @BindView(R.id.loading_dot)
    LoadingDots loadingDots;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.rcvHosts)
    RecyclerView rcvHosts;
    @BindView(R.id.tv_devices_number)
    TextView tvDevicesNumber;
    @BindView(R.id.tv_searching)
    TextView tvSearching;
    @BindView(R.id.tv_wifi_name)
    TextView tvWifiName;
    /**
     * Holds the last name passed to setWifiName, so onCreateView can apply it to a newly inflated
     * view.
     */
    String wifiName;
    /**
     * Bound to the looper of the thread that constructs the fragment, and searchAnimator runs on
     * it while it updates tvSearching.
     */
    final Handler handler = new Handler();
    /**
     * Handed to each new HostAdapter, and updateDeviceCount reads its size. It stays null until
     * the constructor or updateHosts sets it.
     */
    List<HostInfo> hosts;

    // Cycles one to three trailing dots on the searching label every second
    Runnable searchAnimator = new Runnable(){
        // Counts 1, 2, 3 and then resets to 0, so the label shows one, two and three dots in turn.
        // For example, the third run shows three dots and sets tick to 0, so the fourth run shows
        // one dot again.
        int tick = 0;

        @Override
        public void run() {
            tick++;
            // The animator only reschedules itself while isAdded() holds, so once that is false the
            // loop stops until posted again.
            if (isAdded()){
                if (tick == 1){
                    tvSearching.setText(getActivity().getResources().getString(R.string.searching_for_device)+".");

                } else if (tick == 2){
                    tvSearching.setText(getActivity().getResources().getString(R.string.searching_for_device)+"..");

                }else if (tick == 3){
                    tvSearching.setText(getActivity().getResources().getString(R.string.searching_for_device)+"...");

                }
                if (tick == 3){
                    tick = 0;
                }
                // Reposts itself every 1000 ms; onDestroyView removes it and each onCreateView
                // posts it again, so one loop runs per view.
                handler.postDelayed(WifiDeviceFragment.this.searchAnimator,1000);
            }
        }
    };


    public WifiDeviceFragment() {

    }

    /**
     * When the framework recreates a fragment it uses the no-argument constructor, so hosts stays
     * null on that path until updateHosts sets it.
     */
    public WifiDeviceFragment(List<HostInfo> hosts) {
        this.hosts = hosts;
    }

    public static WifiDeviceFragment getInstance() {
        return sInstance;
    }

    /**
     * Marks the activity so it can tell it is coming back from system settings; getActivity() must be a
     * ConnectedDeviceActivity or the cast throws.
     */
    public static void openWifiSettings(WifiDeviceFragment wifiDeviceFragment, View view) {
        ((ConnectedDeviceActivity) wifiDeviceFragment.getActivity()).setBackFromSetting(true);
        // This action string is the standard Settings action for the system Wifi settings screen.
        wifiDeviceFragment.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        sInstance = this;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = layoutInflater.inflate(R.layout.fragment_wifi_connected, viewGroup, false);
        this.unbinder = ButterKnife.bind(this, view);
        // A fresh adapter is built each time a view is created, around whatever list hosts holds
        // at that moment.
        hostAdapter = new HostAdapter(getContext(),hosts);
        rcvHosts.setLayoutManager(new LinearLayoutManager(getContext()));
        rcvHosts.setAdapter(hostAdapter);
        // tick is a field of the runnable and keeps its value across views, so on a recreated view
        // the dot count resumes where it stopped.
        handler.post(searchAnimator);
        // Shows a name that setWifiName stored before this view existed.
        if (wifiName != null)
            tvWifiName.setText(wifiName);
        this.layoutChangeWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WifiDeviceFragment.openWifiSettings(WifiDeviceFragment.this, view);
            }
        });
        Log.e("TAG", "onCreateView: ");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(searchAnimator);
    }

    @Override
    public void onDestroy() {
         super.onDestroy();
    }

    /**
     * Does nothing before binding; once bound, the list stops taking part in nested scrolling with
     * its parent.
     */
    public void disableNestedScrolling() {
        if (rcvHosts != null) {
            rcvHosts.setNestedScrollingEnabled(false);
        }
    }

    /**
     * Only tvDevicesNumber is checked, because loadingDots is bound in the same step, so both are
     * set or both are null.
     */
    public void showLoadingDots() {
        if (tvDevicesNumber != null) {
            tvDevicesNumber.setVisibility(View.INVISIBLE);
            loadingDots.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (layoutProgressBar != null)
            layoutProgressBar.setVisibility(View.GONE);
    }

    /**
     * Adds to the current value rather than replacing it, and ProgressBar clamps the result to its
     * max. For example, with max 100, four calls of 30 end at 100, not 120.
     */
    public void incrementProgress(int progress) {
        if (progressBar != null)
            progressBar.incrementProgressBy(progress);
    }

    /**
     * Sets the value back to 0 so that later incrementProgress calls count up from the start
     * again.
     */
    public void resetProgress() {
        if (progressBar != null)
            progressBar.setProgress(0);

    }

    public void showProgressBar() {
        if (layoutProgressBar != null)
            layoutProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Has no null checks, so it may only be called while the view is bound. It swaps in a new
     * adapter and layout manager instead of notifying the existing adapter.
     */
    public void updateHosts(List<HostInfo> hosts) {
        this.hosts = hosts;
        hostAdapter = new HostAdapter(getContext(),this.hosts);
        rcvHosts.setLayoutManager(new LinearLayoutManager(getContext()));
        rcvHosts.setAdapter(hostAdapter);
    }

    public void setProgressMax(int max) {
        if (progressBar != null)
            progressBar.setMax(max);
    }

    /**
     * The label shows hosts.size(), not the argument count, which is only logged; hosts must be
     * non-null when the view is bound.
     */
    public void updateDeviceCount(int count) {
        if (tvDevicesNumber != null){
            // Ends the scanning display by hiding the progress bar and dots and showing the label.
            // For example, with 5 hosts the label reads "5 devices connected to this Wifi".
            hideProgressBar();
            loadingDots.setVisibility(View.GONE);
            tvDevicesNumber.setVisibility(View.VISIBLE);
            tvDevicesNumber.setText(String.format("%d devices connected to this Wifi", hosts.size()));
            TextPaint paint = tvDevicesNumber.getPaint();
            float width = paint.measureText(tvDevicesNumber.getText().toString());

            // The gradient runs from the left edge of the text to its measured width and down by
            // the text size, so the two colours span the label. CLAMP repeats the end colours past
            // those bounds.
            Shader textShader = new LinearGradient(0, 0, width, tvDevicesNumber.getTextSize(),
                    new int[]{
                            Color.parseColor("#00FFC2"),
                            Color.parseColor("#00E0FF"),
                    }, null, Shader.TileMode.CLAMP);
            tvDevicesNumber.getPaint().setShader(textShader);
        }
        Log.e("TAG", "updateNumberDevices: " + count);
    }

    /**
     * The name is stored in both branches; it is shown at once only when the view is bound, and
     * otherwise onCreateView shows it later.
     */
    public void setWifiName(String wifiName) {
        if( tvWifiName != null) {
            tvWifiName.setText(wifiName);
            this.wifiName = wifiName;
        }
        else {
            this.wifiName = wifiName;
        }


    }
}
