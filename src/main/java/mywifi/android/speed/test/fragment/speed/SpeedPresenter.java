/*
 * Runs the steps of a speed test for a SpeedView held through CallbackHolder: it fetches the
 * server list with Retrofit, picks the nearest server, asks the view to start the download and
 * upload phases, and stores the result on a worker thread. Every view call goes through onView,
 * which posts to the main looper and drops the call when no view is attached, so work finishing
 * after detach touches nothing. An optional host listener also hears of each saved result.
 */
package mywifi.android.speed.test.fragment.speed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mywifi.android.speed.test.AdapterMain.HostListener;
import mywifi.android.speed.test.ApiData.manager.ApiClient;
import mywifi.android.speed.test.ApiData.manager.DataManager;
import mywifi.android.speed.test.ApiData.model.Address;
import mywifi.android.speed.test.ApiData.remote.ApiAddress;
import mywifi.android.speed.test.CallbackHolder;
import mywifi.android.speed.test.database.SpeedResult;
import mywifi.android.speed.test.util.PrefsManager;
import mywifi.android.speed.test.utils.InterstitialAdManager;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Drives the speed test for its {@link SpeedView}: loads the server list, starts the phases and
 * stores the result. Every view callback runs on the main thread.
 */
public class SpeedPresenter extends CallbackHolder {
    /**
     * Bound to the main looper, so posted view calls run on the UI thread whichever thread
     * finishes the work.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private HostListener apiListener;

    public void attach(SpeedView view) {
        setListener(view);
    }

    public void detach() {
        clear();
    }

    public void setApiListener(HostListener apiListener) {
        this.apiListener = apiListener;
    }

    /**
     * The view is read when the posted task runs, not when it is posted, so a detach in between
     * turns the call into a no-op.
     */
    private void onView(final ViewCall call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                SpeedView view = (SpeedView) getListener();
                if (view != null) call.run(view);
            }
        });
    }

    private interface ViewCall {
        void run(SpeedView view);
    }

    /**
     * Fetches the server list. clickCount is the stored number of test starts plus one; it is
     * stored back, and every third start loads an interstitial for the result screen.
     */
    public void loadServers(Activity activity, int clickCount) {
        // Only the remainder is stored: a count of 7 stores 1, and a count of 6 stores 0 and also
        // starts loading an interstitial.
        PrefsManager.getInstance(activity).setInt("EXTRA_KEY_ADS_FULL_CLICK_GO", clickCount % 3);
        if (clickCount % 3 == 0) InterstitialAdManager.getInstance().loadInterstitial(activity);
        ApiClient.getClient().create(ApiAddress.class).getAddressList().enqueue(new Callback<List<Address>>() {
            @Override
            public void onResponse(Call<List<Address>> call, final Response<List<Address>> response) {
                final List<Address> servers = response.body();
                onView(new ViewCall() {
                    @Override
                    public void run(SpeedView view) {
                        // A null body, an HTTP error or an empty list all count as a failed load,
                        // so onServersLoaded only ever gets a non-empty list, which pickServers
                        // needs.
                        if (response.isSuccessful() && servers != null && !servers.isEmpty()) {
                            view.onServersLoaded(servers);
                        } else {
                            view.onApiLoadFailed();
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<List<Address>> call, Throwable t) {
                onView(new ViewCall() {
                    @Override
                    public void run(SpeedView view) {
                        // Network or processing failures come here, as distinct from a response
                        // that arrived but was unusable.
                        view.onApiError();
                    }
                });
            }
        });
    }

    /**
     * Picks the nearest server: [ping host, download URL, upload URL]. The upload URL is the
     * server's url; the download file sits beside it.
     */
    public String[] pickServers(List<Address> servers) {
        // Needs a non-empty list; when two servers have the same distance, the earlier one is
        // kept.
        Address best = servers.get(0);
        for (Address address : servers) {
            if (address.getDistance() < best.getDistance()) best = address;
        }
        String host = best.getHost();
        // Cuts a trailing port: "speed.example.net:8080" becomes "speed.example.net".
        if (host.contains(":")) host = host.substring(0, host.lastIndexOf(':'));
        String upload = best.getUrl();
        String download = upload.substring(0, upload.lastIndexOf('/') + 1) + "random4000x4000.jpg";
        return new String[]{host, download, upload};
    }

    public void startDownloadTest() {
        onView(new ViewCall() {
            @Override
            public void run(SpeedView view) {
                view.startDownloadTest();
            }
        });
    }

    public void startUploadTest() {
        onView(new ViewCall() {
            @Override
            public void run(SpeedView view) {
                view.startUploadTest();
            }
        });
    }

    /**
     * Stores the result under "network-privateIp-publicIp" with the current time, then opens the
     * result screen. The public address is asked of checkip.amazonaws.com off the main thread.
     */
    public void saveResult(final String name, final double ping, final double download, final double upload) {
        // A separate thread, because the public address lookup is network I/O and the insert
        // writes to the database; neither should run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String time = new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.getDefault()).format(new Date());
                final SpeedResult result = new SpeedResult(null, download, upload, ping, time,
                        name + "-" + privateAddress() + "-" + publicAddress());
                DataManager.query().getDatabase().resultDao().insert(result);
                onView(new ViewCall() {
                    @Override
                    public void run(SpeedView view) {
                        // The listener hears of the result before the result screen opens.
                        if (apiListener != null) apiListener.onHostFound(result);
                        view.openCompleteActivity(result);
                    }
                });
            }
        }).start();
    }

    private static String privateAddress() {
        try {
            // Returns the first IPv4 address outside loopback, in interface enumeration order, or
            // an empty string when there is none or the enumeration throws.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    private static String publicAddress() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("https://checkip.amazonaws.com/").openConnection();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                // Any failure, including an empty response whose readLine returns null, falls to
                // the catch and gives an empty string.
                return reader.readLine().trim();
            }
        } catch (Exception ignored) {
            return "";
        }
    }
}
