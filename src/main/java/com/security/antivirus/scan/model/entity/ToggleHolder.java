/*
 * Wraps a value of any type with a selection flag that starts false and flips on each toggle call.
 */
package com.security.antivirus.scan.model.entity;

public class ToggleHolder<T> {
    private boolean selected = false;
    T value;

    public ToggleHolder(T value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void toggle() {
        this.selected = !selected;
    }

    public T getValue() {
        return value;
    }
}
