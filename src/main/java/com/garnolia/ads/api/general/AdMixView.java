/*
 * A FrameLayout that hosts an ad controller, created by init and then used by the other methods.
 * The view passes its own instance to the controller, and destroy, pause and foreground calls go
 * through to that controller. Before init, getCurrentShowingAdType reports a placeholder and
 * pausing does nothing.
 */
package com.garnolia.ads.api.general;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.lib.config.AdMixConfig;
import com.google.android.lib.controller.AdMixController;
import com.google.android.lib.listener.AdMixListener;

public class AdMixView extends FrameLayout {

    /**
     * Stays null until init runs; only destroy, getCurrentShowingAdType and setPaused check for
     * null.
     */
    private AdMixController controller;

    public void destroy() {
        if (controller != null) {
            controller.destroy();
        }
        // If the view has no parent, getParent returns null and the cast call throws; the catch
        // still lets destroy return, after children were removed and visibility set to GONE.
        try {
            this.removeAllViews();
            this.setVisibility(GONE);
            ((ViewGroup) this.getParent()).removeView(this);
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Expects init to have run first, because controller is used here without a null check.
     */
    public void setFixForeground(boolean isFixForeGround) {
        controller.setFixForeground(isFixForeGround);
    }


    public AdMixView(Context context) {
        super(context);
    }

    public AdMixView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdMixView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(Context c, AdMixConfig config, AdMixListener listener) {
        // A second init call keeps the first controller, so its config and listener are ignored.
        if (controller == null) {
            controller = new AdMixController(c, this, config, listener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public String getCurrentShowingAdType() {
        // Returns the four-letter string "null", not a null reference, when init has not run.
        return controller != null ? controller.getCurrentAdType() : "null";
    }

    public void setPaused(boolean isPause) {
        if (controller != null) {
            controller.setPaused(isPause);
        }
    }
}
