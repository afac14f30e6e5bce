package mywifi.android.speed.test.fragment.speed;

import java.util.List;

import mywifi.android.speed.test.ApiData.model.Address;
import mywifi.android.speed.test.SpeedTestCallback;
import mywifi.android.speed.test.database.SpeedResult;

/**
 * Screen callbacks for the speed test; UploadTask calls onUploadFinished when an uncancelled
 * upload run ends.
 */
public interface SpeedView extends SpeedTestCallback{
    void startDownloadTest();

    void startUploadTest();

    void onPingProgress(double speed);

    void onServersLoaded(List<Address> addressList);

    void onPingFinished();

    void onUploadFinished();

    void openCompleteActivity(SpeedResult speedResult);

    void onDownloadFinished();

    void onApiLoadFailed();

    void onApiError();

}
