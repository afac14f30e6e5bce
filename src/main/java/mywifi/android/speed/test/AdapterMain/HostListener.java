/*
 * Receives each host a scan finds, then the scan's end.
 */
package mywifi.android.speed.test.AdapterMain;

import mywifi.android.speed.test.database.SpeedResult;

public interface HostListener {
    void onHostFound(SpeedResult host);

    void onScanFinished();
}
