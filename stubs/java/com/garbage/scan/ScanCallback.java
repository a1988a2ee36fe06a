// Stand-in for the junk-clean SDK com.garbage (no registry serves it): callbacks of one clean,
// delivered on the main thread; onFinish comes exactly once per clean.
package com.garbage.scan;

public interface ScanCallback {
    void onProgress(int id, String path);

    void onFinish(int id);
}
