/*
 * Concrete page with an empty initView, for pages needing only the inflated layout.
 */
package com.security.antivirus.scan.applock;

import android.app.Activity;

public class SimplePage extends BasePage {

    public SimplePage(Activity activity, int layoutRes, boolean skipInit) {
        super(activity, layoutRes, skipInit);
    }

    @Override
    protected void initView() {
    }
}
