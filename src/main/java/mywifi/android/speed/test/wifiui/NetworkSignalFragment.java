/*
 * Shows the connected Wi-Fi name and a numeric reading on a dial whose needle image is turned by
 * animation. The host calls setWifiName and updateSignalSpeed, and each applies its text 1.5
 * seconds later through the fragment's handler. A name that arrives before the views are bound is
 * kept in pendingWifiName and applied in onViewCreated. updateSignalSpeed reduces the text to a
 * number, speedToAngle turns it into degrees, and rotateNeedle animates the needle on from the
 * last angle it reached.
 */
package mywifi.android.speed.test.wifiui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import mywifi.android.speed.test.R;

public class NetworkSignalFragment extends Fragment {

    @BindView(R.id.layout_wifi) ConstraintLayout layoutChangeWifi;
    @BindView(R.id.tv_wifi_name) TextView tvWifiName;
    @BindView(R.id.txt_result_speed) TextView tvSignalSpeed;
    @BindView(R.id.txt_mbps) TextView txtMbs;

    /**
     * Set in onCreate to the most recently created fragment so outside code can reach it through
     * getInstance; it is null until the first onCreate.
     */
    private static NetworkSignalFragment instance;
    ImageView speedMeterImage, needleImage;
    /**
     * Angle the needle was last animated to; each rotation starts here so the needle moves on from
     * where it stopped.
     */
    private int currentAngle = 0;
    private int targetAngle;

    public static NetworkSignalFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_signal, container, false);
        ButterKnife.bind(this, v);
        speedMeterImage = v.findViewById(R.id.img_speed_meter);
        needleImage = v.findViewById(R.id.img_needle);

        Glide.with(this).load(R.drawable.dilar).into(speedMeterImage);
        Glide.with(this).load(R.drawable.needal).into(needleImage);

        return v;
    }

    // Maps a speed value onto the needle angle of the dial; values above 100 reset to 0.
    private int speedToAngle(float speed) {

        // The bands join up: 1 gives 30, 10 gives 90, 30 gives 150, 50 gives 180 and 100 gives 240
        // degrees. For example 20 gives (20 - 10) * 3 + 90 = 120, and 75 gives (75 - 50) * 1.2 +
        // 180 = 210.
        if (speed <= 1) {
            return (int) (speed * 30);
        } else if (speed <= 10) {
            return (int) (speed * 6) + 30;
        } else if (speed <= 30) {
            return (int) ((speed - 10) * 3) + 90;
        } else if (speed <= 50) {
            return (int) ((speed - 30) * 1.5) + 150;
        } else if (speed > 100) {
            return 0;
        } else {
            return (int) ((speed - 50) * 1.2) + 180;
        }
    }
    /**
     * Turns the needle about its own centre over 800 ms at constant speed; setFillAfter keeps it
     * drawn at the end angle instead of snapping back. currentAngle is updated even when
     * needleImage is null.
     */
    private void rotateNeedle(int speedMbps) {
        targetAngle = speedToAngle(speedMbps);

        RotateAnimation rotateAnimation = new RotateAnimation(
                currentAngle,
                targetAngle,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );

        rotateAnimation.setDuration(800);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        if (needleImage != null) {
            needleImage.startAnimation(rotateAnimation);
        }

        currentAngle = targetAngle;
    }

    private String pendingWifiName;
    private Handler handler = new Handler();
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A name stored by setWifiName before binding is shown here, after the same 1.5 s delay
        // the other updates use.
        if (pendingWifiName != null) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvWifiName.setText(pendingWifiName);
                }
            }, 1500);

        }
        // The host activity must be a WifiActivitySignal or the cast throws; the flag is set on it
        // before the system Wi-Fi settings open.
        layoutChangeWifi.setOnClickListener(v -> {
            ((WifiActivitySignal) getActivity()).setBackFromSettings(true);
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        });
    }
    public void updateSignalSpeed(final String signalStrength) {
        // Before the views are bound the reading is dropped, not stored as the name is.
        if (txtMbs != null && tvSignalSpeed != null) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Keeps only the digits of the text, then takes the result modulo 100, so the
                    // dial value is always 0 to 99. For example "-67 dBm" becomes 67. Text without
                    // digits gives 0.
                    String digits = signalStrength.replaceAll("[\\D]", "");
                    int dialValue = digits.isEmpty() ? 0 : Integer.parseInt(digits) % 100;

                    Log.e("TAG", "updateSignalSpeed: "+dialValue );

                    rotateNeedle(dialValue);
                    tvSignalSpeed.setText(String.valueOf(dialValue));
                    txtMbs.setText(signalStrength);
                }
            }, 1500);

        }
    }
    /**
     * Until ButterKnife has bound tvWifiName the name is only stored, and a later call overwrites
     * an earlier stored one.
     */
    public void setWifiName(final String name) {
        if (tvWifiName == null) {
            pendingWifiName = name;
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvWifiName.setText(name);
                }
            }, 1500);

        }
    }
}
