// Stand-in for the junk-clean SDK com.garbage (no registry serves it): one running app of the
// memory section (path = package name, size = its memory in bytes), with its tick.
package com.garbage.model;

public class JunkSubItem {
    public String path;
    public long size;
    public boolean checked = true;

    public JunkSubItem(String path, long size) {
        this.path = path;
        this.size = size;
    }
}
