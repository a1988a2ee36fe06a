/*
 * Holds level, active and priority, all set by the constructor, which overrides the false and -1
 * initializers. It also holds row, column and span integers that start at zero. Their setters
 * return this, so calls can be chained right after construction.
 */
package com.security.antivirus.scan.event;

public class ChainedCounter {
    public int level;
    public boolean active = false;
    public int priority = -1;
    public int rowIndex;
    public int columnIndex;
    public int spanCount;

    public ChainedCounter(int level, boolean active, int priority) {

        this.level = level;
        this.active = active;
        this.priority = priority;
    }

    public ChainedCounter setRowIndex(int index) {
        this.rowIndex = index;
        return this;
    }

    public int getLevel() {
        return level;
    }

    public ChainedCounter setColumnIndex(int index) {
        this.columnIndex = index;
        return this;
    }

    public ChainedCounter setSpanCount(int count) {
        this.spanCount = count;
        return this;
    }
}
