/*
 * Shows the details of the current Wi-Fi connection (names, addresses, vendor and signal) in views
 * that ButterKnife binds, and lets the user open the system Wi-Fi settings. Outside code reaches
 * the most recently created fragment through the static getInstance and pushes values in through
 * the setters. Once the views are bound, a setter writes to its view; before that, it stores the
 * value in a field, and onViewCreated shows each stored value. Most text updates are posted with a
 * 1500 ms delay, while signal and BSSID are set at once.
 */
package mywifi.android.speed.test.wifiui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import mywifi.android.speed.test.R;

public class NetworkStatusFragment extends Fragment {

    /**
     * Set in onCreate, so getInstance returns null until the first fragment is created, and
     * afterwards returns the latest one created, even when its view is gone.
     */
    private static NetworkStatusFragment instance;
    /**
     * Created on the looper of the thread that constructs the fragment; every delayed text update
     * in this class runs there.
     */
    private Handler handler = new Handler();

    @BindView(R.id.layout_wifi)
    ConstraintLayout layoutChangeWifi;

    public static NetworkStatusFragment getInstance() {
        return instance;
    }
    @BindView(R.id.tv_bssid)
    TextView tvBSSID;
    @BindView(R.id.tv_lan)
    TextView tvLAN;
    @BindView(R.id.tv_mac)
    TextView tvMac;
    @BindView(R.id.tv_ssid)
    TextView tvSSID;
    @BindView(R.id.tv_signal)
    TextView tvSignal;
    @BindView(R.id.tv_vendor)
    TextView tvVendor;
    @BindView(R.id.tv_wan)
    TextView tvWAN;
    @BindView(R.id.tv_wifi_name)
    TextView tvWifiName;

    /**
     * These hold a value only when a setter ran before the views were bound, and they are never
     * cleared. A recreated view therefore starts from these stored values, not from values set
     * while the earlier view existed.
     */
    private String bssid;
    private String lan;
    private String mac;
    private String signal;
    private String ssid;
    private String vendor;
    private String wan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_network_status, container, false);
        // Fills the @BindView fields through NetworkStatusFragment_ViewBinding; until this line
        // runs, every setter stores its value instead of touching a view.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Values that arrived before the views were bound are shown now
        if (this.mac != null) {
            // The runnable reads the mac field when it fires, 1500 ms later, not when it is
            // posted.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvMac.setText(mac);
                }
            }, 1500);
        }
        if (this.vendor != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvVendor.setText(vendor);
                }
            }, 1500);
        }
        if (this.lan != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvLAN.setText(lan);
                }
            }, 1500);
        }
        if (this.wan != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvWAN.setText(wan);
                }
            }, 1500);
        }
        // Signal and BSSID are shown at once, unlike the other stored values.
        if (this.signal != null) {
            this.tvSignal.setText(this.signal);
        }
        if (this.ssid != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvWifiName.setText(ssid);
                    tvSSID.setText(ssid);
                }
            }, 1500);
        }
        if (this.bssid != null) {
            this.tvBSSID.setText(this.bssid);
        }
        // Tapping the Wi-Fi row opens the system Wi-Fi settings.
        this.layoutChangeWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openWifiSettings(NetworkStatusFragment.this, view);
            }
        });
    }

    /**
     * Precondition: the host activity must be a NetworkStatusActivity, otherwise the cast throws
     * ClassCastException. The flag is raised before the settings screen starts, so it is already
     * set when the host activity pauses.
     */
    public static void openWifiSettings(NetworkStatusFragment fragment, View view) {
        ((NetworkStatusActivity) fragment.getActivity()).setBackFromSettings(true);
        // The action string is the value of Settings.ACTION_WIFI_SETTINGS, which opens the system
        // Wi-Fi list.
        fragment.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
    }

    /**
     * Updates the view at once when it is bound; otherwise only the field changes, and
     * onViewCreated shows it later.
     */
    public void setBssid(String bssid) {
        if (this.tvBSSID != null) {
            this.tvBSSID.setText(bssid);
        } else {
            this.bssid = bssid;
        }
    }

    public void setLan(final String lan) {
        if (this.tvLAN != null) {
            // Each call posts its own runnable holding its own lan argument. With equal delays,
            // two quick calls fire in posting order, so the last value wins.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvLAN.setText(lan);
                }
            }, 1500);
        } else {
            this.lan = lan;
        }
    }

    public void setMac(final String mac) {
        if (this.tvMac != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvMac.setText(mac);
                }
            }, 1500);
        } else {
            this.mac = mac;
        }
    }

    /**
     * Like setBssid, this applies without delay.
     */
    public void setSignal(String signal) {
        if (this.tvSignal != null) {
            this.tvSignal.setText(signal);
        } else {
            this.signal = signal;
        }
    }

    public void setVendor(final String vendor) {
        if (this.tvVendor != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvVendor.setText(vendor);
                }
            }, 1500);
        } else {
            this.vendor = vendor;
        }
    }

    public void setWan(final String wan) {
        if (this.tvWAN != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvWAN.setText(wan);
                }
            }, 1500);
        } else {
            this.wan = wan;
        }
    }

    public void setSsid(final String ssid) {
        // Both name views must be bound. If either is null, the value is only stored, and
        // onViewCreated later fills both views from it.
        if (this.tvSSID != null && this.tvWifiName != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvWifiName.setText(ssid);
                    tvSSID.setText(ssid);
                }
            }, 1500);
        } else {
            this.ssid = ssid;
        }
    }
}
