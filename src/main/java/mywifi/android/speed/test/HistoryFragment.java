/*
 * Lists stored speed-test results newest first, shows an empty-state layout when there are none,
 * and lets the user delete all results after confirming. Each onResume reloads the whole list from
 * the database through DataManager, builds a new adapter and recomputes the average ping, download
 * and upload into preferences. ButterKnife binds the views in onCreateView, and onDestroy releases
 * them through the stored unbinder. A native ad is loaded into the bound ad view when the view is
 * created.
 */
package mywifi.android.speed.test;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.Collections;
import java.util.List;

import mywifi.android.speed.test.ApiData.manager.DataManager;
import mywifi.android.speed.test.utils.NativeAdLoader;
import mywifi.android.speed.test.database.SpeedResult;
import mywifi.android.speed.test.fragment.result.ResultAdapter;
import mywifi.android.speed.test.injection.component.FragmentComponent;
import mywifi.android.speed.test.util.PrefsManager;

public class HistoryFragment extends ComponentFragment {
    @BindView(R.id.nativeAdViewBig)
    NativeAdView adView;
    public FrameLayout adContainer;
    private ResultAdapter adapter;
    @BindView(R.id.layout_nothing)
    RelativeLayout layoutNothing;
    @BindView(R.id.list_results)
    RecyclerView listResults;
    private NativeAd nativeAd;

    Unbinder unbinder;

    
    private boolean hasResults() {
        // Loads every stored result just to test whether the list is non-empty.
        return DataManager.query().getDatabase().resultDao().getAll().size() > 0;
    }

    
    private void updateEmptyView() {
        // Hides the empty-state layout when at least one result exists and shows it otherwise.
        layoutNothing.setVisibility(DataManager.query().getDatabase().resultDao().getAll().size() > 0 ? View.GONE : View.VISIBLE);
    }

    
    /**
     * Returns false without touching the database when nothing is stored, so the caller shows no
     * success toast.
     */
    private boolean deleteAllResults() {
        if (!hasResults()) {
            return false;
        }
        DataManager.query().getDatabase().clearAllResults();
        // Hands the adapter the list queried again after clearing.
        adapter.setResults(DataManager.query().getDatabase().resultDao().getAll());
        return true;
    }

    
    private void setupRecyclerView() {
        listResults.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadResults();
    }

    
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(this.getString(R.string.delete));
        builder.setMessage(this.getString(R.string.ask_delete_all));
        final AlertDialog dialog = builder.create();
        builder.setNegativeButton(this.getString(R.string.dl_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(this.getString(R.string.dl_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int id) {
                        // Any exception during deletion or the view refresh shows the failure
                        // toast instead.
                        try {
                            if (deleteAllResults()) {
                                // The empty view and the success toast are updated only when a
                                // deletion actually happened.
                                updateEmptyView();
                                Toast.makeText(getActivity(), getActivity().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        builder.show();
    }

    
    /**
     * Left empty because the views are inflated and bound in onCreateView instead.
     */
    @Override
    public void initViews() {
    }

    
    @Override
    public void releaseViews() {
    }

    
    @Override
    public void injectDependencies(FragmentComponent fragmentComponent) {
    }

    
    @Override
    public int getLayoutRes() {
        // The same layout that onCreateView inflates directly.
        return R.layout.fragment_results;
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_results, container, false);
        // The unbinder is kept so onDestroy can release the bound fields.
        unbinder = ButterKnife.bind(this, view);
        adContainer = view.findViewById(R.id.linearLayoutAdmobNativeID);
        // adView is filled by the bind call above, so binding must come before this load.
        new NativeAdLoader().loadNativeAd(getActivity(), adView);
        return view;
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields; a second unbind would throw.
        unbinder.unbind();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so results saved while away appear in a newly built adapter.
        this.setupRecyclerView();
        this.updateEmptyView();
    }

    
    public void loadResults() {
        List<SpeedResult> results = DataManager.query().getDatabase().resultDao().getAll();
        // Reverses the DAO's order, so the last row it returns is shown first.
        Collections.reverse(results);
        adapter = new ResultAdapter(getActivity(), results);
        this.listResults.setAdapter(adapter);
        // Averages are written only when at least one result exists; with none, the stored
        // averages keep their earlier values.
        if (results.size() > 0) {
            double pingSum = 0.0;
            int pingCount = 0;
            // Null pings are skipped and not counted: pings 20, null and 40 give (20 + 40) / 2 =
            // 30. If every ping is null, the count stays 0 and 0.0 / 0 yields NaN, which is
            // stored.
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i).getPing() != null) {
                    pingCount++;
                    pingSum += results.get(i).getPing();
                }
            }
            // The double average is narrowed to float for the preference; download and upload
            // below follow the same pattern.
            PrefsManager.getInstance(getActivity()).putFloat("KEY_PING_AVERAGE", (float) (pingSum / pingCount));

            double downloadSum = 0.0;
            int downloadCount = 0;
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i).getDownload() != null) {
                    downloadCount++;
                    downloadSum += results.get(i).getDownload();
                }
            }
            PrefsManager.getInstance(getActivity()).putFloat("KEY_DOWNLOAD_AVERAGE", (float) (downloadSum / downloadCount));

            double uploadSum = 0.0;
            int uploadCount = 0;
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i).getUpload() != null) {
                    uploadCount++;
                    uploadSum += results.get(i).getUpload();
                }
            }
            PrefsManager.getInstance(getActivity()).putFloat("KEY_UPLOAD_AVERAGE", (float) (uploadSum / uploadCount));
        }
    }

    @OnClick(R.id.img_delete_all)
    public void onViewClicked(View view) {
        // Only the delete-all icon is bound to this handler, and it opens the confirmation dialog.
        if (view.getId() == R.id.img_delete_all) {
            showDeleteDialog();
        }
    }
}
