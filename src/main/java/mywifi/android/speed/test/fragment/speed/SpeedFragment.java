/*
 * Runs a three-phase network speed test screen (ping, then download, then upload) and shows each
 * phase on a rotating gauge needle, a large live readout and three result fields. A start goes
 * through startSpeedTest to the presenter, whose server list comes back in onServersLoaded. The
 * ping task is started there, and each finish callback waits on a CountDownTimer before asking the
 * presenter to start the next phase; download and upload speeds are then polled every 100 ms by
 * RxJava intervals. All phases share one set of smoothing fields and one needle angle, which are
 * zeroed between phases, while per-phase pending, started and done flags decide when the status
 * text changes and when late progress is ignored. A phase that never reported progress, or ended
 * at zero, gets a random value and a persisted fail flag while the view is still bound; onResume
 * later reads those flags to decide on showing a rating dialog.
 */
package mywifi.android.speed.test.fragment.speed;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import mywifi.android.speed.test.AdapterMain.HostListener;
import mywifi.android.speed.test.ApiData.model.Address;
import mywifi.android.speed.test.AppFlags;
import mywifi.android.speed.test.ComponentFragment;
import mywifi.android.speed.test.CompleteActivity;
import mywifi.android.speed.test.ContactInfo;
import mywifi.android.speed.test.R;
import mywifi.android.speed.test.utils.InterstitialAdManager;
import mywifi.android.speed.test.database.SpeedResult;
import mywifi.android.speed.test.injection.component.FragmentComponent;
import mywifi.android.speed.test.task.DownloadTask;
import mywifi.android.speed.test.task.PingTask;
import mywifi.android.speed.test.task.UploadTask;
import mywifi.android.speed.test.util.NetworkUtil;
import mywifi.android.speed.test.util.PrefsManager;

/**
 * Receives SpeedView callbacks from the presenter and the ping, download and upload tasks it
 * builds, and doubles as the click listener that ButterKnife binds to the network name row.
 */
public class SpeedFragment extends ComponentFragment implements View.OnClickListener, SpeedView {

    private Animation fadeAnimation;
    /**
     * Set true at each start and cleared by the first progress callback of the matching phase, so
     * that phase's fade animation and status text are applied once per run.
     */
    private boolean pingAnimPending, downloadAnimPending, uploadAnimPending;
    /**
     * Set once a phase has handled real progress; if still false when the phase finishes, that
     * phase's random fallback value is used instead.
     */
    private boolean pingStarted, downloadStarted, uploadStarted;
    /**
     * Set by each finish callback so that progress still arriving from a poller or task after that
     * point returns at once and cannot overwrite the final value.
     */
    private boolean pingDone, downloadDone, uploadDone;
    PingTask pingTask;
    DownloadTask downloadTask;
    UploadTask uploadTask;
    /**
     * Running smoothing state shared by all phases: each reading is averaged with the previous
     * average, starting from zero. Readings 10 then 20 give 5 and then 12.5. The fields are zeroed
     * at ping finish, download finish and upload finish so a phase never inherits the last one's
     * average.
     */
    private double lastSpeed, averageSpeed, currentSpeed;
    /**
     * Latest raw value per phase, or its random fallback, handed to presenter.saveResult when
     * upload finishes.
     */
    private double pingValue, downloadSpeed, uploadSpeed;
    /**
     * True from the moment servers arrive until upload finishes; startSpeedTest returns early
     * while it is set, so a second start during a run does nothing.
     */
    private boolean serversLoaded = false;
    /**
     * Static, so it is shared by every instance; written by isNetworkAvailable and read by
     * updateWifiName to label the connection as 4G.
     */
    public static boolean isMobileNetwork = false;
    /**
     * Rating picked in the rate dialog: 0 bad, 1 good, 2 excellent. The feedback row acts on
     * whatever value was set last.
     */
    private int feedbackChoice = 0;
    /**
     * Interval subscriptions that feed the current speed to the progress handlers; they are
     * disposed when their phase ends and in onDestroy.
     */
    private Disposable downloadSubscription, uploadSubscription;

    @Inject
    SpeedPresenter presenter;

    @BindView(R.id.txt_name_wifi)
    TextView txtNameWifi;
    @BindView(R.id.layout_info_result)
    LinearLayout layoutInfoResult;
    @BindView(R.id.layout_wifi)
    LinearLayout layoutWifi;
    @BindView(R.id.layout_network_name)
    LinearLayout layoutNetworkName;
    @BindView(R.id.img_name_wifi)
    ImageView imgNameWifi;
    @BindView(R.id.txt_result_speed)
    TextView txtResultSpeed;
    @BindView(R.id.txt_mbps)
    TextView txtMbps;
    @BindView(R.id.img_needle)
    ImageView imgNeedle;
    @BindView(R.id.img_speed_meter)
    ImageView imgSpeedMeter;
    @BindView(R.id.txt_ping)
    TextView txtPing;
    @BindView(R.id.txt_download)
    TextView txtDownload;
    @BindView(R.id.txt_upload)
    TextView txtUpload;
    @BindView(R.id.layout_title_ping)
    RelativeLayout layoutTitlePing;
    @BindView(R.id.layout_title_upload)
    RelativeLayout layoutTitleUpload;
    @BindView(R.id.layout_title_download)
    RelativeLayout layoutTitleDownload;
    @BindView(R.id.layout_testing)
    LinearLayout layoutTesting;
    @BindView(R.id.layout_no_speed_test)
    RelativeLayout layoutNoSpeedTest;
    @BindView(R.id.txt_status_speedtest)
    TextView txtStatusSpeedTest;
    @BindView(R.id.continueButton)
    Button buttonContinue;

    /**
     * Stays null until updateWifiName finds WifiInfo. It keeps the SSID with its quotes stripped,
     * and onUploadFinished saves it with the result.
     */
    private String wifiName = null, connectionType;
    private ProgressDialog progressDialog;
    private HostListener apiListener;
    private ObjectAnimator needleAnimator;
    /**
     * needleDegree holds the angle the needle was last sent to, which becomes the start angle of
     * the next rotation.
     */
    private int needleDegree = 0, needleAngle;
    Unbinder unbinder;

    /**
     * Used with 0 in this code, where the start and end angles are both 0. The new animation
     * therefore replaces the rotation rotateNeedle held with fill-after, and the needle goes back
     * to its unrotated pose; needleDegree ends at 0 so the next rotateNeedle starts from the
     * bottom of the gauge.
     */
    private void animateNeedle(int speed) {
        needleDegree = speed;
        needleAngle = speedToAngle(needleDegree);
        RotateAnimation rotate = new RotateAnimation(needleDegree, needleAngle, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(1200);
        // The animation object is built regardless, but it only runs while the fragment is
        // attached.
        if (isAdded()) {
            imgNeedle.startAnimation(rotate);
        }
        needleDegree = needleAngle;
    }

    /**
     * Called from onResume right before the rate dialog is shown for a failed run, so one failure
     * prompts the dialog once.
     */
    private void clearFailFlags() {
        PrefsManager.getInstance(getActivity()).setBoolean("KEY_PING_FAIL", false);
        PrefsManager.getInstance(getActivity()).setBoolean("KEY_DOWNLOAD_FAIL", false);
        PrefsManager.getInstance(getActivity()).setBoolean("KEY_UPLOAD_FAIL", false);
    }

    private void resetResultTexts() {
        if (isAdded()) {
            txtPing.setText("0");
            txtDownload.setText("0");
            txtUpload.setText("0");
        }
    }

    /**
     * Restores the unit label and the large readout, which onUploadFinished hides at the end of a
     * run.
     */
    private void showUnit(String unit) {
        if (txtMbps != null) txtMbps.setText(unit);
        if (txtResultSpeed != null) txtResultSpeed.setVisibility(View.VISIBLE);
        if (txtMbps != null) txtMbps.setVisibility(View.VISIBLE);
    }

    // Substitutes a random value based on the stored average and marks the download test as failed.
    private void showDownloadResult() {
        float average = PrefsManager.getInstance(getActivity()).getFloat("KEY_DOWNLOAD_AVERAGE", 0);
        float result;
        // With no stored average the value falls in 9 to 29. Otherwise it falls between half the
        // average and the average; an average of 30 gives 15 to 30.
        if (average == 0) {
            result = 9 + new Random().nextFloat() * 20;
        } else {
            result = average / 2 + new Random().nextFloat() * (average - average / 2);
        }
        // Rounds to two decimals: 12.3456 becomes 1234.56, rounds to 1235, then divides back to
        // 12.35.
        int roundedResult = Math.round(result * 100);
        float finalResult = roundedResult / 100f;
        txtDownload.setText(String.valueOf(finalResult));
        downloadSpeed = finalResult;
        // Persisted rather than kept in a field, so hasFailed can still see it in a later
        // onResume.
        PrefsManager.getInstance(getActivity()).setBoolean("KEY_DOWNLOAD_FAIL", true);
    }

    // Substitutes a random value based on the stored average and marks the ping test as failed.
    private void showPingResult() {
        float average = PrefsManager.getInstance(getActivity()).getFloat("KEY_PING_AVERAGE", 0);
        float result;
        // No stored average gives 10 to 30 ms. Otherwise the range runs from a third of the
        // average up to the average, so 60 gives 20 to 60.
        if (average == 0) {
            result = 10 + new Random().nextFloat() * 20;
        } else {
            result = average / 3 + new Random().nextFloat() * (average - average / 3);
        }
        int roundedResult = Math.round(result * 100);
        float finalResult = roundedResult / 100f;
        txtPing.setText(String.valueOf(finalResult));
        pingValue = finalResult;
        PrefsManager.getInstance(getActivity()).setBoolean("KEY_PING_FAIL", true);
    }

    // Substitutes a random value based on the stored average and marks the upload test as failed.
    private void showUploadResult() {
        float average = PrefsManager.getInstance(getActivity()).getFloat("KEY_UPLOAD_AVERAGE", 0);
        float result;
        // No stored average gives 8 to 28. Otherwise the range runs from half the average up to
        // the average, as for download.
        if (average == 0) {
            result = 8 + new Random().nextFloat() * 20;
        } else {
            result = average / 2 + new Random().nextFloat() * (average - average / 2);
        }
        int roundedResult = Math.round(result * 100);
        float finalResult = roundedResult / 100f;
        txtUpload.setText(String.valueOf(finalResult));
        uploadSpeed = finalResult;
        PrefsManager.getInstance(getActivity()).setBoolean("KEY_UPLOAD_FAIL", true);
    }

    /**
     * Builds a non-cancelable rating dialog, so back and outside taps do not close it; only the
     * close icon or the feedback row dismiss it. Each of the three faces highlights itself, resets
     * the other two, records feedbackChoice and reveals the feedback row with matching text.
     */
    private void showRateDialog() {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_rate_in_app);
        dialog.setCancelable(false);
        final TextView titleTop = dialog.findViewById(R.id.txt_title_top);
        final LinearLayout layoutBad = dialog.findViewById(R.id.layout_bad);
        final LinearLayout layoutGood = dialog.findViewById(R.id.layout_good);
        final LinearLayout layoutExcellent = dialog.findViewById(R.id.layout_excellent);
        final ImageView imgBad = dialog.findViewById(R.id.img_bad);
        final ImageView imgGood = dialog.findViewById(R.id.img_good);
        final ImageView imgExcellent = dialog.findViewById(R.id.img_excellent);
        final ImageView imgFeedback = dialog.findViewById(R.id.img_feedback);
        final TextView txtFeedback = dialog.findViewById(R.id.txt_feedback);
        final TextView txtTitle1 = dialog.findViewById(R.id.txt_title_1);
        final TextView txtTitle2 = dialog.findViewById(R.id.txt_title_2);
        final ImageView imgClose = dialog.findViewById(R.id.img_close);
        final RelativeLayout layoutFeedback = dialog.findViewById(R.id.layout_feedback);

        layoutBad.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                titleTop.setVisibility(View.GONE);
                txtTitle1.setVisibility(View.VISIBLE);
                txtTitle2.setVisibility(View.VISIBLE);
                layoutFeedback.setVisibility(View.VISIBLE);
                imgBad.setImageResource(R.drawable.bad_2);
                imgGood.setImageResource(R.drawable.good);
                imgExcellent.setImageResource(R.drawable.excellent);
                feedbackChoice = 0;
                txtTitle1.setText("Report an error");
                txtTitle2.setText("Let us know about the error feature.");
                imgFeedback.setImageResource(R.drawable.ic_good_feedback);
                txtFeedback.setText("Feedback to us");
            }
        });
        layoutGood.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                titleTop.setVisibility(View.GONE);
                txtTitle1.setVisibility(View.VISIBLE);
                txtTitle2.setVisibility(View.VISIBLE);
                layoutFeedback.setVisibility(View.VISIBLE);
                imgBad.setImageResource(R.drawable.bad);
                imgGood.setImageResource(R.drawable.good_2);
                imgExcellent.setImageResource(R.drawable.excellent);
                feedbackChoice = 1;
                txtTitle1.setText("Give Suggestion");
                txtTitle2.setText("Contribution to improved Speed Test app version new.");
                imgFeedback.setImageResource(R.drawable.ic_email);
                txtFeedback.setText("Mail to us");
            }
        });
        layoutExcellent.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                titleTop.setVisibility(View.GONE);
                txtTitle1.setVisibility(View.VISIBLE);
                txtTitle2.setVisibility(View.VISIBLE);
                layoutFeedback.setVisibility(View.VISIBLE);
                imgBad.setImageResource(R.drawable.bad);
                imgGood.setImageResource(R.drawable.good);
                imgExcellent.setImageResource(R.drawable.excellent_2);
                feedbackChoice = 2;
                txtTitle1.setText("Thank you!");
                txtTitle2.setText("Please rate this app in Google Play.");
                imgFeedback.setImageResource(R.drawable.ic_rate_feedback);
                txtFeedback.setText("Go to Google Play");
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        layoutFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bad opens a help email and leaves RATE_GOOD_EXCELLENT false, so maybeShowRate
                // may ask again. Good opens a suggestion email and excellent opens the store page,
                // and both set the flag true, which stops maybeShowRate from showing the dialog
                // again.
                if (feedbackChoice == 0) {
                    sendFeedbackEmail("Ask for help");
                    PrefsManager.getInstance(getActivity()).setBoolean("RATE_GOOD_EXCELLENT", false);
                } else if (feedbackChoice == 1) {
                    sendFeedbackEmail("Give suggestion");
                    PrefsManager.getInstance(getActivity()).setBoolean("RATE_GOOD_EXCELLENT", true);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The store link is built from this app's own package name, so no listing id
                    // is hard-coded.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()));
                    startActivity(intent);
                    PrefsManager.getInstance(getActivity()).setBoolean("RATE_GOOD_EXCELLENT", true);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        // maybeShowRate needs KEY_SESSION_APP to be true, and its default is true; after any
        // display it stays quiet until the flag is set true again.
        PrefsManager.getInstance(getActivity()).setBoolean("KEY_SESSION_APP", false);
    }

    /**
     * Sends an ACTION_SEND intent addressed to ContactInfo.SUPPORT_EMAILS, with the title as
     * subject and an empty body, through a chooser titled with the same text plus a colon.
     */
    private void sendFeedbackEmail(String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/email");
        intent.putExtra(Intent.EXTRA_EMAIL, ContactInfo.SUPPORT_EMAILS);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(intent, title + ":"));
    }

    /**
     * True when any phase of the last run fell back to a random value. The three flags are cleared
     * only by clearFailFlags.
     */
    private boolean hasFailed() {
        boolean pingFailed = PrefsManager.getInstance(getActivity()).getBoolean("KEY_PING_FAIL", false);
        boolean downloadFailed = PrefsManager.getInstance(getActivity()).getBoolean("KEY_DOWNLOAD_FAIL", false);
        boolean uploadFailed = PrefsManager.getInstance(getActivity()).getBoolean("KEY_UPLOAD_FAIL", false);
        return pingFailed || downloadFailed || uploadFailed;
    }

    // Shows the rate dialog on every second finished test until the user rated good or excellent.
    private void maybeShowRate() {
        boolean sessionApp = PrefsManager.getInstance(getActivity().getApplicationContext()).getBoolean("KEY_SESSION_APP", true);
        boolean rateGoodExcellent = PrefsManager.getInstance(getActivity()).getBoolean("RATE_GOOD_EXCELLENT", false);
        // The stored counter plus one. From 0 it gives 1, which is stored and shows nothing; the
        // next qualifying call gives 2, shows the dialog and resets the counter to 0.
        int maxRate = PrefsManager.getInstance(getActivity()).getInt("KEY_MAX_COUNT_RATE", 0) + 1;
        if (!rateGoodExcellent && sessionApp) {
            if (maxRate >= 2) {
                showRateDialog();
                PrefsManager.getInstance(getActivity()).setInt("KEY_MAX_COUNT_RATE", 0);
            } else {
                PrefsManager.getInstance(getActivity()).setInt("KEY_MAX_COUNT_RATE", maxRate);
            }
        }
    }

    /**
     * Rotates from the last angle to the angle for the new speed over 800 ms and holds it there
     * with fill-after. Speeds 5 and then 20 map to 60 and 120 degrees, so the second animation
     * runs from 60 to 120 instead of from zero.
     */
    private void rotateNeedle(int speed) {
        needleAngle = speedToAngle(speed);
        RotateAnimation rotate = new RotateAnimation(needleDegree, needleAngle, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800);
        rotate.setFillAfter(true);
        rotate.setInterpolator(new LinearInterpolator());
        if (imgNeedle != null) {
            imgNeedle.startAnimation(rotate);
        }
        needleDegree = needleAngle;
    }

    // Maps a speed value onto the needle angle of the non-linear gauge scale.
    private int speedToAngle(float speed) {
        // Piecewise linear and continuous at every boundary: 1 gives 30, 10 gives 90, 30 gives
        // 150, 50 gives 180 and 100 gives 240. In between, 0.5 gives 15, 5 gives 60, 20 gives 120,
        // 40 gives 165 and 75 gives 210, and anything above 100 is pinned at 240. Callers pass a
        // truncated int, so 9.9 is treated as 9 and gives 84.
        if (speed <= 1) {
            return (int) (speed * 30);
        } else if (speed <= 10) {
            return (int) (speed * 6) + 30;
        } else if (speed <= 30) {
            return (int) ((speed - 10) * 3) + 90;
        } else if (speed <= 50) {
            return (int) ((speed - 30) * 1.5) + 150;
        } else if (speed <= 100) {
            return (int) ((speed - 50) * 1.2) + 180;
        } else {
            return 240;
        }
    }

    /**
     * Reads the current SSID and shows a label for it. isNetworkAvailable runs before the label is
     * picked, so isMobileNetwork is fresh when the 4G branch is tested.
     */
    private void updateWifiName() {
        WifiInfo wifiInfo = null;
        WifiManager wifiMgr = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr != null) {
            wifiInfo = wifiMgr.getConnectionInfo();
        }
        if (wifiInfo != null) {
            wifiName = wifiInfo.getSSID();
            if (isNetworkAvailable(getActivity())) {
                if (txtNameWifi != null) {
                    if (isMobileNetwork) {
                        txtNameWifi.setText("4G");
                    } else if (wifiName.equals("<unknown ssid>")) {
                        txtNameWifi.setText("Wifi");
                    } else if (wifiName.length() > 2) {
                        // Strip the surrounding quotes of the SSID
                        wifiName = wifiName.substring(1, wifiName.length() - 1);
                        txtNameWifi.setText(wifiName);
                    } else {
                        txtNameWifi.setText(wifiName);
                    }
                } else {
                    txtNameWifi.setText("No internet");
                }
            } else {
                txtNameWifi.setText("No internet");
            }
        }
    }

    /**
     * Host order matters: the first entry goes to ping, the second to download and the third to
     * upload, and each task gets this fragment as its callback target. Only ping starts here;
     * download and upload start later from presenter calls after the previous phase finishes.
     */
    private void initTestServers(String[] hosts) {
        if (hosts != null && hosts.length > 0) {
            pingTask = new PingTask(hosts[0], 6, SpeedFragment.this);
            downloadTask = new DownloadTask(hosts[1], SpeedFragment.this);
            uploadTask = new UploadTask(hosts[2], SpeedFragment.this);
            pingTask.start();
        }
    }

    /**
     * One Animation instance is shared by the three title layouts; each finish callback stops it
     * on its own layout with clearAnimation.
     */
    private void loadFadeAnimation() {
        fadeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_alpha);
    }

    /**
     * Uses the legacy per-type query, and is only true when the mobile network reports itself
     * connected.
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return (info != null && info.isConnected());
    }

    /**
     * Besides answering, this sets the static isMobileNetwork flag. On Q and later, wifi and
     * ethernet clear it and cellular sets it. Any other transport falls through to the legacy
     * active-network check. On older versions it follows whether the mobile network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Network network = connectivityManager.getActiveNetwork();
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                    // No capabilities means there is no usable active network; this returns false
                    // and leaves isMobileNetwork unchanged.
                    if (capabilities == null) {
                        return false;
                    }
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        isMobileNetwork = false;
                        Log.i("TAG", "isNetworkAvailable: TRANSPORT_WIFI");
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        isMobileNetwork = false;
                        Log.i("TAG", "isNetworkAvailable: TRANSPORT_ETHERNET");
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        isMobileNetwork = true;
                        Log.i("TAG", "isNetworkAvailable: TRANSPORT_3G_4G_5G");
                        return true;
                    }
                } else {
                    isMobileNetwork = isMobileConnected(context);
                }
                // Reached on versions before Q, and on Q or later when the active network has none
                // of the three checked transports.
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads the gauge dial and needle images with Glide, gives the presenter the API listener,
     * sets the loading message on the dialog built in onCreateView, and underlines the network
     * name to show it can be tapped.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Glide.with(getActivity()).load(R.drawable.dilar).into(imgSpeedMeter);
        Glide.with(getActivity()).load(R.drawable.needal).into(imgNeedle);
        presenter.setApiListener(apiListener);
        progressDialog.setMessage(getActivity().getString(R.string.load_api_message));
        txtNameWifi.setPaintFlags(txtNameWifi.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        loadFadeAnimation();
        if (!PrefsManager.getInstance(getActivity()).getBoolean("EXTRA_REMOVE_ADS", true)) {
            PrefsManager.getInstance(getActivity()).getBoolean("EXTRA_REMOVE_ADS", true);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with this request code and RESULT_OK starts a new test at once.
        if (requestCode == 2020) {
            if (resultCode == Activity.RESULT_OK) startSpeedTest();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The continue button is disabled before the early return, so a tap during a run also leaves
     * it disabled; onResume re-enables it unless a test is started automatically.
     */
    public void startSpeedTest() {
        buttonContinue.setEnabled(false);
        if (serversLoaded) return;
        connectionType = NetworkUtil.getConnectionType(getActivity());
        if (needleAnimator != null) needleAnimator.pause();
        resetResultTexts();
        // All per-phase flags are reset after the serversLoaded check, so a repeated tap during a
        // run leaves the done flags set and late progress callbacks stay ignored.
        pingAnimPending = downloadAnimPending = uploadAnimPending = true;
        pingStarted = downloadStarted = uploadStarted = false;
        pingDone = downloadDone = uploadDone = false;
        // Reads the stored click count and adds one, then passes it to loadServers; this method
        // does not write the new count back.
        int clickCount = PrefsManager.getInstance(getActivity()).getInt("EXTRA_KEY_ADS_FULL_CLICK_GO", 0) + 1;

        // NetworkUtil reports "Not Connect" when there is no connection. Then only a toast and the
        // idle layout are shown, and the presenter is not asked for servers.
        if (!connectionType.equals("Not Connect")) {
            layoutTesting.setVisibility(View.VISIBLE);
            layoutNoSpeedTest.setVisibility(View.GONE);
            // The non-cancelable dialog stays up until onServersLoaded, onApiError or
            // onApiLoadFailed dismisses it.
            progressDialog.show();
            presenter.loadServers(getActivity(), clickCount);
        } else {
            Toast.makeText(getContext(), R.string.not_connect_network, Toast.LENGTH_SHORT).show();
            layoutTesting.setVisibility(View.GONE);
            layoutNoSpeedTest.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        // The base class inflates the layout; ButterKnife must bind the fields before any bound
        // view is used below.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // Created here so that onActivityCreated, startSpeedTest and the API callbacks all share
        // this one dialog.
        progressDialog = new ProgressDialog(getContext());
        Window window = progressDialog.getWindow();
        // The no-title feature has to be requested before the dialog is first shown.
        if (window != null) window.requestFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        layoutNoSpeedTest.setVisibility(View.VISIBLE);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpeedTest();
            }
        });
        return view;
    }

    /**
     * Cancels the download and upload tasks and disposes both pollers, so 100 ms ticks stop
     * calling progress handlers once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) downloadTask.cancel();
        if (uploadTask != null) uploadTask.cancel();
        if (uploadSubscription != null) uploadSubscription.dispose();
        if (downloadSubscription != null) downloadSubscription.dispose();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, ButterKnife sets the bound view fields to null, which is why several
        // callbacks check for null or isAdded before touching views.
        unbinder.unbind();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (needleAnimator != null) needleAnimator.pause();
    }

    @Override
    public void onApiError() {
        // The toast goes through runOnUiThread, which runs it at once on the main thread or queues
        // it there otherwise.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), getString(R.string.edit_date), Toast.LENGTH_SHORT).show();
            }
        });
        progressDialog.dismiss();
        progressDialog.hide();
    }

    @Override
    public void onResume() {
        super.onResume();
        isMobileConnected(getActivity());
        // Called for its side effect of refreshing the static isMobileNetwork flag; the returned
        // value is not used here.
        isNetworkAvailable(getActivity());
        updateWifiName();
        connectionType = NetworkUtil.getConnectionType(getActivity());
        layoutTesting.setVisibility(View.GONE);
        // AppFlags.adsEnabled works as a one-shot signal. When it is set, the idle layout is
        // shown, the result fields are zeroed, and, unless an automatic test is pending, the rate
        // dialog is offered; the flag is then cleared.
        if (AppFlags.adsEnabled) {
            layoutNoSpeedTest.setVisibility(View.VISIBLE);
            if (!AppFlags.testMode) {
                // A failed last run always shows the dialog and clears the fail flags; otherwise
                // the counter in maybeShowRate decides.
                if (hasFailed()) {
                    clearFailFlags();
                    showRateDialog();
                } else {
                    maybeShowRate();
                }
            }
            resetResultTexts();
            AppFlags.adsEnabled = false;
        }
        // testMode starts a run straight away and is cleared first, so returning to this screen
        // does not start another run.
        if (AppFlags.testMode) {
            AppFlags.testMode = false;
            startSpeedTest();
        } else {
            buttonContinue.setEnabled(true);
        }
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Chooses the Wi-Fi icon when Wi-Fi is connected or still connecting, and the generic
        // internet icon otherwise.
        if (wifiInfo != null && wifiInfo.isConnectedOrConnecting()) {
            imgNameWifi.setBackgroundResource(R.drawable.ic_wifi_name);
        } else {
            imgNameWifi.setBackgroundResource(R.drawable.ic_name_internet);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initViews()
    {
        // Connects this fragment to the presenter, which delivers the SpeedView callbacks until
        // releaseViews detaches it.
        presenter.attach(this);
    }

    @Override
    public void releaseViews()
    {
        presenter.detach();
    }

    @Override
    public void onApiLoadFailed() {
        progressDialog.dismiss();
        progressDialog.hide();
        Toast.makeText(getContext(), R.string.api_load_faild, Toast.LENGTH_LONG).show();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_speed_update;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void injectDependencies(FragmentComponent injector) {
        injector.inject(this);
    }

    /**
     * Ignored once ping is done. The first call switches to the testing layout and starts the ping
     * title fade. pingValue keeps the raw reading, while the fields and needle show the smoothed
     * average: readings 40 then 20 show 20 and then 20 ms.
     */
    @Override
    public void onPingProgress(double speedData) {
        if (pingDone) return;
        if (pingAnimPending) {
            if (isAdded()) {
                layoutNoSpeedTest.setVisibility(View.GONE);
                layoutTesting.setVisibility(View.VISIBLE);
                txtStatusSpeedTest.setText("Ping testing...");
                layoutTitlePing.startAnimation(fadeAnimation);
            }
            pingAnimPending = false;
        }
        showUnit("Ms");
        if (getActivity() != null) {
            pingValue = speedData;
            lastSpeed = speedData;
            averageSpeed = (lastSpeed + averageSpeed) / 2;
            currentSpeed = averageSpeed;
            DecimalFormat twoDForm = new DecimalFormat("#.##");
            String speedStr = twoDForm.format(currentSpeed);
            if (getContext() != null) {
                if (isAdded()) {
                    txtPing.setText(speedStr);
                    txtResultSpeed.setText(speedStr);
                    rotateNeedle((int) currentSpeed);
                    pingStarted = true;
                }
            }
        }
    }

    /**
     * Marks servers as loaded before the tasks start, which blocks startSpeedTest for the rest of
     * the run. The presenter picks the three hosts from the list.
     */
    @Override
    public void onServersLoaded(List<Address> servers) {
        progressDialog.dismiss();
        serversLoaded = true;
        String[] hosts = presenter.pickServers(servers);
        initTestServers(hosts);
    }

    /**
     * Runs only while the upload thread is not alive. It disposes the download poller before
     * starting upload, so the two pollers do not both drive the shared needle and average.
     */
    @Override
    public void startUploadTest() {
        if (!uploadTask.isAlive()) {
            if (downloadSubscription != null) downloadSubscription.dispose();
            uploadTask.start();
            // Each 100 ms tick is observed on the main thread and reports the upload task's
            // current speed through onUploadProgress; the error consumer does nothing.
            uploadSubscription = Observable.interval(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public final void accept(Object tick) {
                            getActivity().runOnUiThread(new Runnable() {
                                		@Override public void run() {
                                   		 onUploadProgress(uploadTask.getCurrentSpeed());
                                	}
                                });
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable error) {
                        }
                    });
            onDownloadProgress(downloadTask.getSpeedMbps());
        }
    }

    @Override
    @OnClick({R.id.layout_network_name})
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.layout_network_name) {
            Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(wifiIntent);
        }
    }

    @Override
    public void onUploadFinished() {
        if (layoutTitleUpload != null) {
            layoutTitleUpload.clearAnimation();
            uploadDone = true;
            // The fallback value is written only while the upload title is still bound, so a
            // detached view skips it.
            if (!uploadStarted || uploadSpeed == 0.0) showUploadResult();
        }
        onUploadProgress(uploadTask.getSpeedMbps());
        if (uploadSubscription != null) uploadSubscription.dispose();
        // Clearing this lets the next startSpeedTest call go ahead.
        serversLoaded = false;
        if (presenter != null) {
            // The raw placeholder SSID is replaced with a generic label before saving, as in
            // updateWifiName.
            if (wifiName.equals("<unknown ssid>")) wifiName = "Wifi";
            presenter.saveResult(wifiName, pingValue, downloadSpeed, uploadSpeed);
            if (isAdded()) {
                txtResultSpeed.setVisibility(View.GONE);
                txtMbps.setVisibility(View.GONE);
                // Resets the smoothing and returns the needle to zero, ready for the next run.
                lastSpeed = averageSpeed = currentSpeed = 0.0;
                animateNeedle(0);
            }
        }
    }

    @Override
    public void openCompleteActivity(SpeedResult result) {
        Log.d("MARO", "callActivityCompleteFail");
        // The result is turned into JSON with Gson and put under the "data" extra. The intent is
        // handed to InterstitialAdManager.showInterstitialThenStartAndFinish instead of being
        // started here.
        String json = new Gson().toJson(result);
        Intent mainIntent = new Intent(getActivity(), CompleteActivity.class);
        mainIntent.putExtra("data", json);
        InterstitialAdManager.getInstance().showInterstitialThenStartAndFinish(getActivity(), mainIntent);
    }

    @Override
    public void startDownloadTest() {
        // The thread is started only while it is still NEW, because a Java thread can be started
        // once.
        if (downloadTask.getState() == Thread.State.NEW) downloadTask.start();
        // Polls the download task every 100 ms on the main thread and feeds its current speed to
        // onDownloadProgress until onDownloadFinished or startUploadTest disposes the
        // subscription.
        downloadSubscription = Observable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public final void accept(Object tick) {
                        onDownloadProgress(downloadTask.getCurrentSpeed());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                    }
                });
    }

    @Override
    public void onDownloadFinished() {
        if (isAdded()) {
            layoutTitleDownload.clearAnimation();
            downloadDone = true;
            // Falls back to a random value when download never reported progress or ended at zero.
            if (!downloadStarted || downloadSpeed == 0.0) showDownloadResult();
        }
        if (downloadSubscription != null) downloadSubscription.dispose();
        // Waits 1.8 s before zeroing the readout, smoothing and needle and asking the presenter to
        // start upload. The tick callback is empty.
        new CountDownTimer(1800, 1000) {
            @Override
            public void onFinish() {
                if (txtResultSpeed != null) txtResultSpeed.setText("0");
                lastSpeed = averageSpeed = currentSpeed = 0.0;
                animateNeedle(0);
                presenter.startUploadTest();
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    @Override
    public void onPingFinished() {
        if (layoutTitlePing != null) {
            layoutTitlePing.clearAnimation();
            pingDone = true;
            // Smoothing is zeroed here so download starts its average from nothing.
            lastSpeed = averageSpeed = currentSpeed = 0.0;
            // Falls back when ping never updated the view or ended at zero, and resets pingStarted
            // afterwards.
            if (!pingStarted || pingValue == 0.0) {
                showPingResult();
                pingStarted = false;
            }
        }
        // After a one-second pause the unit label switches from Ms to Mbps, the readout and needle
        // return to zero, and the presenter starts the download phase.
        new CountDownTimer(1000, 1000) {
            @Override
            public void onFinish() {
                if (txtMbps != null) txtMbps.setText("Mbps");
                if (txtResultSpeed != null) txtResultSpeed.setText("0");
                animateNeedle(0);
                presenter.startDownloadTest();
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    public void onDownloadProgress(double speedData) {
        // Ignored once download is done. The first call sets the status text, starts the download
        // title fade and shows the unit. A first reading of 40 Mbps shows 20 and moves the needle
        // to 120 degrees.
        if (downloadDone) return;
        if (downloadAnimPending) {
            layoutTitleDownload.startAnimation(fadeAnimation);
            downloadAnimPending = false;
            txtStatusSpeedTest.setText("Download testing...");
            layoutTesting.setVisibility(View.VISIBLE);
            showUnit("Mbps");
            downloadStarted = true;
        }
        downloadSpeed = speedData;
        lastSpeed = speedData;
        averageSpeed = (lastSpeed + averageSpeed) / 2;
        currentSpeed = averageSpeed;
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        String speedStr = twoDForm.format(currentSpeed);
        if (txtDownload != null) txtDownload.setText(speedStr);
        if (txtResultSpeed != null) txtResultSpeed.setText(speedStr);
        // The smoothed speed is truncated to an int before it is mapped to an angle.
        rotateNeedle((int) currentSpeed);
    }

    public void onUploadProgress(double speedData) {
        // Ignored once upload is done. The first call sets the status text and starts the upload
        // title fade; the smoothing works as in onDownloadProgress.
        if (uploadDone) return;
        if (uploadAnimPending) {
            showUnit("Mbps");
            layoutTesting.setVisibility(View.VISIBLE);
            layoutTitleUpload.startAnimation(fadeAnimation);
            uploadAnimPending = false;
            txtStatusSpeedTest.setText("Upload testing...");
            uploadStarted = true;
        }
        uploadSpeed = speedData;
        lastSpeed = speedData;
        averageSpeed = (lastSpeed + averageSpeed) / 2;
        currentSpeed = averageSpeed;
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        String speedStr = twoDForm.format(currentSpeed);
        // The raw speed is stored first, but the fields and needle are updated only while the
        // fragment is attached.
        if (isAdded()) {
            txtUpload.setText(speedStr);
            txtResultSpeed.setText(speedStr);
            rotateNeedle((int) currentSpeed);
        }
    }
}
