/*
 * Background service that reads the current Wifi state and reports it through a Messenger taken
 * from the intent, as Message objects whose arg1 marks the kind. onHandleIntent creates the
 * WifiHelper, the HostScanner and the Messenger, then calls handleNetworkInfo. That method looks
 * up the MAC and vendor, requests the WAN address and may start a host scan. When connected, it
 * also starts the repeating signal report and sends the LAN address, SSID and BSSID. The service
 * passes itself as the listener to the WAN fetch and the scan task, and its callbacks forward
 * progress, hosts and the WAN address as kinds 11, 10 and 9.
 */
package mywifi.android.speed.test.wifiui;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;

import mywifi.android.speed.test.R;
import mywifi.android.speed.test.async.HostScanTask;
import mywifi.android.speed.test.scanner.HostScanner;
import mywifi.android.speed.test.network.HostInfo;
import mywifi.android.speed.test.network.WifiHelper;
import mywifi.android.speed.test.listener.AppEventListener;
import mywifi.android.speed.test.util.DeviceUtils;
import mywifi.android.speed.test.util.ToastHelper;

public class WifiIntentService extends IntentService implements AppEventListener {

    /**
     * Last formatted signal text; it is set to the no-connection string when the network is not
     * connected.
     */
    private String signalText;
    private String macAddress;
    private String vendor;
    private Messenger messenger;
    private String ssid;
    private String bssid;
    /**
     * Once onWanAddress stores a value here, requestWanAddress no longer starts a fetch on this
     * instance.
     */
    private String wanAddress;
    private String wanIp;
    private String lanAddress;
    private WifiHelper wifiInfoHelper;
    /**
     * Shared by every instance, so the signal loop of an earlier intent can be stopped.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private HostScanner hostScanner;

    public WifiIntentService() {
        super("Speed Test");
    }

    /**
     * Fetches only when the network is available and no WAN address is stored yet. The service
     * passes itself as the listener, and onWanAddress is the callback that stores the result.
     */
    private void requestWanAddress() {
        if (DeviceUtils.isNetworkAvailable(this) && wanAddress == null) {
            wifiInfoHelper.fetchWanAddress(this);
            return;
        }
    }

    private void startHostScan() {
        try {
            Message msg = new Message();
            // Kind 12 carries no bundle and goes out before the checks below, so it is sent even
            // when no scan starts.
            msg.arg1 = 12;
            messenger.send(msg);
            // A scan starts only when isWifiConnected is false, hasValidIp is true and hostScanner
            // is null; otherwise nothing is scanned.
            if (!wifiInfoHelper.isWifiConnected() && wifiInfoHelper.hasValidIp()) {
                Integer address = wifiInfoHelper.getWifiIpAddress(Integer.class);
                HostScanTask hostScanTask;
                if (hostScanner == null) {
                    hostScanTask = new HostScanTask(this, hostScanner);
                    // Passed by position: the Wifi IP as an Integer, the network prefix length,
                    // and the thread count from DeviceUtils.
                    Integer[] taskArgs = new Integer[3];
                    taskArgs[0] = address;
                    taskArgs[1] = wifiInfoHelper.getPrefixLength();
                    taskArgs[2] = DeviceUtils.getThreadCount(this);
                    hostScanTask.execute(taskArgs);
                    return;
                }
            }
        } catch (UnknownHostException | WifiHelper.NetworkException | WifiHelper.WifiManagerException | RemoteException ex) {

        }
    }

    private void sendLanAddress() {
        try {
            int prefixLength = wifiInfoHelper.getPrefixLength();
            lanAddress = wifiInfoHelper.getWifiIpAddress(String.class) + "/" + prefixLength;
            Message msg = new Message();
            msg.arg1 = 8;
            Bundle bundle = new Bundle();
            bundle.putString("LAN", lanAddress);
            msg.setData(bundle);
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {

        }
    }

    private void handleNetworkInfo(NetworkInfo networkInfo) {
        // The vendor lookup is retried on every call until both the MAC address and the vendor are
        // known.
        if (macAddress == null || vendor == null) {
            lookupVendor();

        }
        requestWanAddress();
        Resources resources = getResources();
        final Context appContext = getApplicationContext();
        // Runs before the connection check, so kind 12 is sent and a scan is tried even when the
        // network is disconnected.
        startHostScan();
        // When disconnected, the three strings are set to the no-connection text, but no message
        // is sent and the signal loop does not start.
        if (!networkInfo.isConnected()) {
            signalText = getResources().getString(R.string.noWifiConnection);
            ssid = getResources().getString(R.string.noWifiConnection);
            bssid = getResources().getString(R.string.noWifiConnection);
            return;
        }
        // Reports signal level and link speed, repeating every 1.5 s while both can be read, until
        // stopSignalLoop
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int linkSpeed;
                try {
                    linkSpeed = wifiInfoHelper.getLinkSpeed();
                    try {
                        // signalText is the signalLink format string filled with two arguments,
                        // the signal level first and then the link speed.
                        signalText = String.format(resources.getString(R.string.signalLink), wifiInfoHelper.getSignalLevel(), linkSpeed);
                        Message msg = new Message();
                        msg.arg1 = 4;
                        Bundle bundle = new Bundle();
                        bundle.putString("Signal", signalText);
                        msg.setData(bundle);
                        try {
                            messenger.send(msg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // A RemoteException from send is caught above, so the loop keeps reposting
                        // even when the receiver is gone.
                        handler.postDelayed(this, 1500);
                    } catch (WifiHelper.NetworkException e) {
                        ToastHelper.showToast(appContext, resources.getString(R.string.failedSignal));
                        return;
                    }
                } catch (WifiHelper.NetworkException e) {
                    ToastHelper.showToast(appContext, resources.getString(R.string.failedLinkSpeed));
                }
            }
        }, 0);
        sendLanAddress();

        try {
            String currentSsid = wifiInfoHelper.getSsid();
            ssid = currentSsid;
            // Any SSID that contains the text "ssid" is replaced by "Wifi" before it is sent.
            if ((ssid != null && ssid.contains("ssid"))) {
                ssid = "Wifi";
            }
            Message msg = new Message();
            // Kinds 13 and 6 carry the same SSID under different keys, "ssid" and "SSID".
            msg.arg1 = 13;
            Bundle bundle = new Bundle();
            bundle.putString("ssid", ssid);
            msg.setData(bundle);
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            String currentBssid = wifiInfoHelper.getBssid();
            bssid = currentBssid;

            // Kind 5 is sent twice, both times with the bssid just read.
            msg = new Message();
            msg.arg1 = 5;
            bundle = new Bundle();
            bundle.putString("BSSID", bssid);
            msg.setData(bundle);
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            ssid = currentSsid;
            if ((ssid != null && ssid.contains("ssid"))) {
                ssid = "Wifi";
            }
            msg = new Message();
            msg.arg1 = 6;
            bundle = new Bundle();
            bundle.putString("SSID", ssid);
            msg.setData(bundle);
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            bssid = currentBssid;
            msg = new Message();
            msg.arg1 = 5;
            bundle = new Bundle();
            bundle.putString("BSSID", bssid);
            msg.setData(bundle);
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } catch (WifiHelper.NetworkException e) {

        }
    }

    @Override
    public void onProgress(int progress) {
        // Progress goes out as kind 11 under the key Progress, and a failed send is dropped.
        Message msg = new Message();
        msg.arg1 = 11;
        Bundle bundle = new Bundle();
        bundle.putInt("Progress", progress);
        msg.setData(bundle);
        try {
            messenger.send(msg);
        } catch (RemoteException e) {

        }
    }

    @Override
    public void onScanFinished(boolean finished) {

    }

    @Override
    public void onWanAddress(String address) {
        // Storing the address here makes later requestWanAddress calls skip the fetch.
        wanAddress = address;
        wanIp = address;

        Message msg = new Message();
        msg.arg1 = 9;
        Bundle bundle = new Bundle();
        bundle.putString("WAN", wanIp);
        msg.setData(bundle);
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHostFound(HostInfo hostInfo, AtomicInteger atomicInteger) {
        // Each host is sent as its own kind 10 message, with the HostInfo serialized into the
        // bundle under the key Host.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Host", hostInfo);
        msg.arg1 = 10;
        msg.setData(bundle);
        try {
            messenger.send(msg);
        } catch (RemoteException e) {

        }
    }

    @Override
    public <T extends Throwable> void onError(T t) {

    }

    /**
     * Sends kind 7 with the MAC and vendor together. If Wifi is not connected, or an exception is
     * swallowed below, macAddress or vendor stays null and the next handleNetworkInfo call tries
     * again.
     */
    public void lookupVendor() {
        try {
            if (wifiInfoHelper.isWifiConnected()) {
                macAddress = wifiInfoHelper.getMacAddress();
                vendor = HostInfo.vendorOf(macAddress, hostScanner);
                Message msg = new Message();
                msg.arg1 = 7;
                Bundle bundle = new Bundle();
                bundle.putString("MAC", macAddress);
                bundle.putString("Vendor", vendor);
                msg.setData(bundle);
                try {
                    messenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Stops the signal loop; the screens call it when they pause.
     */
    static void stopSignalLoop() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        wifiInfoHelper = new WifiHelper(getApplicationContext());
        hostScanner = HostScanner.create(getApplicationContext());
        // Every send in this class uses this Messenger, so the caller must supply it under the key
        // messenger.
        messenger = intent.getParcelableExtra("messenger");
        // The main looper is used because the IntentService worker thread ends after this method
        // returns, while the signal loop must keep running; the loop of an earlier intent is
        // stopped first, so only one runs.
        stopSignalLoop();
        intent.getBooleanExtra("IsBackFromSetting", false);
        intent.getBooleanExtra("IsEnableGetHost", false);
        // The NetworkInfo extra must be present, because handleNetworkInfo calls isConnected on
        // it.
        handleNetworkInfo(intent.getParcelableExtra("NetworkInfo"));


    }
}
