/*
 * Holds a name, a value and a flag, and keeps the value given at construction as initialValue.
 * Later setValue calls do not change initialValue. lastUpdated is set to the current time in the
 * constructor and again on each updateTimestamp call.
 */
package com.security.antivirus.scan.model.entity;

public class TimedItem {
    public String name;
    public int value;
    private int initialValue;
    public boolean flag;
    private long lastUpdated;

    public TimedItem(String name, int value, boolean flag) {
        this.name = name;
        this.value = value;
        this.flag = flag;
        initialValue = value;
        updateTimestamp();
    }
    public int getInitialValue() {
        return initialValue;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
    public boolean isFlag() {
        return flag;
    }

    public void updateTimestamp() {
        this.lastUpdated = System.currentTimeMillis();
    }


}
