/*
 * Activity that lists stored speed results and offers a delete-all action. On each resume it
 * reloads every result, reverses the list, builds a new ResultAdapter and stores average ping,
 * download and upload in preferences. It then shows the "nothing" layout when the table is empty.
 * The delete button asks for confirmation; on yes it clears the table, gives the adapter the
 * re-read list and refreshes the empty view. Counts and lists come from a fresh getAll query each
 * time rather than from state kept in the activity.
 */
package mywifi.android.speed.test.fragment.result;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Collections;
import java.util.List;

import mywifi.android.speed.test.ApiData.manager.DataManager;
import mywifi.android.speed.test.R;
import mywifi.android.speed.test.database.SpeedResult;
import mywifi.android.speed.test.util.PrefsManager;

public class ResultsFragment extends AppCompatActivity {
    @BindView(R.id.img_back)
    ImageView imBack;
    @BindView(R.id.layout_nothing)
    RelativeLayout layoutNothing;
    @BindView(R.id.list_results)
    RecyclerView listResults;

    /**
     * A new adapter is created on every updateStatistics call. deleteAllResults uses the current
     * one, so it relies on onResume having run.
     */
    private ResultAdapter adapter;

    /**
     * Queries again on every call, so the result reflects a deletion made just before.
     */
    private boolean hasResults() {
        int resultCount = DataManager.query().getDatabase().resultDao().getAll().size();
        return resultCount > 0;
    }

    private void updateEmptyView() {
        int resultCount = DataManager.query().getDatabase().resultDao().getAll().size();
        if (resultCount > 0) {
            layoutNothing.setVisibility(View.GONE);
        } else {
            layoutNothing.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false when there is nothing to delete, so the caller shows no success toast.
     * Otherwise it clears the table and hands the adapter the list read again after clearing.
     */
    private boolean deleteAllResults() {
        if (!hasResults()) {
            return false;
        }
        DataManager.query().getDatabase().clearAllResults();
        adapter.setResults(DataManager.query().getDatabase().resultDao().getAll());
        return true;
    }

    private void showDeleteConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.delete));
        builder.setMessage(getString(R.string.ask_delete_all));

        AlertDialog dialog = builder.create();

        builder.setNegativeButton(getString(R.string.dl_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int id) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getString(R.string.dl_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog1, int id) {
                // Any exception from clearing or refreshing shows the failure toast instead of the
                // success one.
                try {
                    boolean result = deleteAllResults();

                    if (result) {
                        updateEmptyView();

                        Toast.makeText(ResultsFragment.this, getString(R.string.delete_success),
                                Toast.LENGTH_SHORT).show();
                    }

                    dialog.dismiss();

                } catch (Exception ex) {
                    Toast.makeText(ResultsFragment.this, getString(R.string.delete_fail),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        // show
        builder.show();
    }

    /**
     * The layout manager is set before updateStatistics attaches a new adapter.
     */
    private void setupRecyclerView() {
        listResults.setLayoutManager(new LinearLayoutManager(this));
        updateStatistics();
    }

    public void updateStatistics() {

        List<SpeedResult> results = DataManager.query().getDatabase().resultDao().getAll();

        // Reverses the queried list in place, so the last element returned by getAll is shown
        // first.
        Collections.reverse(results);

        // The adapter adds its placeholder to its own copy, so results.size() below counts only
        // stored results.
        adapter = new ResultAdapter(ResultsFragment.this, results);
        listResults.setAdapter(adapter);

        // The averages are written only when at least one result exists; otherwise the stored
        // preference values are left as they were.
        if (results.size() > 0) {
            double ping = 0;
            int pingTimes = 0;
            // Only non-null pings are summed and counted. For example, pings 10, null and 20 give
            // ping = 30 and pingTimes = 2, so 15.0f is stored. The two loops below work the same
            // way for download and upload.
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i).getPing() != null) {
                    pingTimes++;
                    ping += results.get(i).getPing();
                }
            }
            PrefsManager.getInstance(this).putFloat("KEY_PING_AVERAGE", (float) (ping / pingTimes));


            double download = 0;
            int downloadTimes = 0;
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i).getDownload() != null) {
                    downloadTimes++;
                    download += results.get(i).getDownload();
                }
            }
            PrefsManager.getInstance(this).putFloat("KEY_DOWNLOAD_AVERAGE", (float) (download / downloadTimes));

            double upload = 0;
            int uploadTimes = 0;
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i).getUpload() != null) {
                    uploadTimes++;
                    upload += results.get(i).getUpload();
                }
            }
            PrefsManager.getInstance(this).putFloat("KEY_UPLOAD_AVERAGE", (float) (upload / uploadTimes));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android rejects it once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.fragment_results);
        // Binding runs after setContentView so the views it looks up by id already exist.
        ButterKnife.bind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up results saved while another screen was in front.
        setupRecyclerView();
        updateEmptyView();
    }

    @OnClick({R.id.img_back, R.id.img_delete_all})
    public void onViewClicked(View view) {
        // The binding class routes clicks on both the back and the delete-all images here.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_delete_all:
                showDeleteConfirmDialog();
                break;
        }
    }
}
