/*
 * Holds a copy of the given package names and an enabled flag. Later changes to the source list do
 * not reach it.
 */
package com.security.antivirus.scan.notifyfilter;

import java.util.ArrayList;
import java.util.List;

public class PackageGroup {
    public List<String> packages = new ArrayList<String>();
    public boolean enabled;

    public PackageGroup(List<String> list, boolean enabled) {
        this.packages.addAll(list);
        this.enabled = enabled;
    }
}
