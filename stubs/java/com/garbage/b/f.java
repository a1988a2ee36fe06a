// Stand-in for the junk-clean SDK com.garbage (no registry serves it): what the host app gives the
// SDK: a(pkg) app icon, a() installed packages, b() package labels, c() hidden packages,
// a(task)/b(task) run a task in the background, a(delay, task) run it later.
package com.garbage.b;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

public interface f {
    Bitmap a(String packageName);

    List<PackageInfo> a();

    Map<String, String> b();

    List<String> c();

    void a(Runnable task);

    void b(Runnable task);

    void a(long delay, Runnable task);
}
