/*
 * An activity that only calls the base onCreate, sets no layout, and does nothing in closeScreen.
 */
package com.security.antivirus.scan.activity;

import android.os.Bundle;

public class asdftest extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void closeScreen(boolean isBackPressed) {

    }
}
