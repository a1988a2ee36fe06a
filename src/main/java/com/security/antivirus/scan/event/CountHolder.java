/*
 * Wraps one integer count, fixed at construction and exposed read-only.
 */
package com.security.antivirus.scan.event;

public class CountHolder {
    private int count;

    public CountHolder(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
