// Stand-in for the junk-clean SDK com.garbage (no registry serves it): one found junk entry as the
// junk screen lists it, with its tick. Only the members the app calls.
package com.garbage.model;

public class ScanItemGroup<T> {
    public boolean selected = true;
    private final T item;

    public ScanItemGroup(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
