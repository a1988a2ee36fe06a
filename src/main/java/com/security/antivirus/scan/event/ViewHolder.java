/*
 * Keeps a reference to one Android View passed to the constructor.
 */
package com.security.antivirus.scan.event;

import android.view.View;

public class ViewHolder {
    public View view;

    public ViewHolder(View view) {
        this.view = view;
    }
}
