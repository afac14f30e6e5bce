package mywifi.android.speed.test.fragment.speed;

import java.util.List;

import mywifi.android.speed.test.ApiData.model.Address;
import mywifi.android.speed.test.SpeedTestCallback;
import mywifi.android.speed.test.database.SpeedResult;

/**
 * Screen callbacks for the speed test; UploadTask calls showTestFinished when an uncancelled
 * upload run ends.
 */
public interface SpeedView extends SpeedTestCallback{
    void showStart();

    void showTesting();

    void showSpeed(double speed);

    void showServers(List<Address> addressList);

    void showNetworkInfo();

    void showTestFinished();

    void showHistory(SpeedResult speedResult);

    void showNoSpeedTest();

    void showWifiName();

    void showError();

}
