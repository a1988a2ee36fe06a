/*
 * Clears MainActivity.isActive before spa's own onCreate runs, then behaves as spa does.
 */
package com.security.antivirus.scan.activity;

import android.os.Bundle;

public class EntryActivity extends spa {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainActivity.isActive = false;
        super.onCreate(savedInstanceState);
    }

}
