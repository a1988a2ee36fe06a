// Stand-in for the junk-clean SDK com.garbage (no registry serves it): one junk entry. type is 1
// for an APK file, 2 for an app's cache folder, 3 for a residual folder or temp file, 10 for an
// ad folder and 5 for the memory entry (its subItems are the running apps). For APK files and
// caches, path is the package name; the files to delete are kept in files.
package com.garbage.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JunkItem {
    public int type;
    public String title;
    public String path;
    public long size;
    public int requiredVersion;
    public List<JunkSubItem> subItems = new ArrayList<>();
    public final List<File> files = new ArrayList<>();

    public JunkItem(int type, String title, String path) {
        this.type = type;
        this.title = title;
        this.path = path;
    }
}
