/*
 * A BasePage that binds nothing: its view setup and lifecycle overrides are empty, and only bus
 * registration and finalization pass through to BasePage.
 */
package com.security.antivirus.scan.applock;

import android.app.Activity;

/**
 * No-op / empty card.
 */
public class NoOpCard extends BasePage {

    public NoOpCard(Activity activity, int layoutId, boolean isOn) {
        super(activity, layoutId, isOn);
    }

    /**
     * Left empty, so none of the layout's views get text or listeners.
     */
    @Override
    protected void initView() {
    }

    @Override
    protected void registerBus() {
        super.registerBus();
    }

    @Override
    public void onResume() {
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
    }

    @Override
    protected void onPause() {
    }

    @Override
    protected void onDestroy() {
    }

    @Override
    protected void finalize() throws java.lang.Throwable {
        super.finalize();
    }
}
