// Stand-in for the junk-clean SDK com.garbage (no registry serves it): scan callbacks, delivered on
// the main thread. id is the scan's session id (GarbageScanCore.getCurrentId()), section 1 APK
// files, 2 caches, 3 residual and temp files, 4 ad folders, 5 memory.
package com.garbage.scan;

public interface ScanListener {
    void onScanStart(int id);

    void onScanPath(int id, String path);

    /** The size of a section grew while it is scanned. */
    void onSizeProgress(int id, int section);

    /** A section is done. */
    void onScanProgress(int id, int section);

    void onScanFinish(int id);

    /** The scan was cancelled; sent instead of onScanFinish. */
    void onScanCancel(int id);
}
