/*
 * Base for screens with a back arrow. On the first resume it reads a mode from
 * ServerConfigManager; when that mode is 1, it swaps the arrow image and hides both the arrow and
 * its label. Subclasses call applySystemLanguage later to show them again in mode 1. ClickableItem
 * passes its clicks unchanged to NativeAdCard.
 */
package com.security.antivirus.scan.activity;

import android.view.View;
import android.widget.ImageView;

import com.security.antivirus.scan.R;
import com.security.antivirus.scan.ads.AdController;
import com.security.antivirus.scan.ads.NativeAdCard;
import com.security.antivirus.scan.manager.ServerConfigManager;

public abstract class BackArrowActivity extends BaseActivity {

    private boolean initialized;
    protected int mode;
    protected AdController helper;

    @Override
    protected void onResume() {
        super.onResume();
        // The flag limits the config read and the view changes to the first resume, so coming back
        // to the screen does not hide the back controls again.
        if (!initialized) {
            mode = ServerConfigManager.getValue("", Integer.class);
            if (1 == mode) {
                findTypedView(ImageView.class, R.id.iv_back_arrow).setImageResource(R.drawable.bx);
                findViewById(R.id.iv_back_arrow).setVisibility(View.INVISIBLE);
                findViewById(R.id.tv_back_word).setVisibility(View.INVISIBLE);
            }
            initialized = true;
        }
    }

    protected void applySystemLanguage() {
        if (1 == mode) {
            findViewById(R.id.iv_back_arrow).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_back_word).setVisibility(View.VISIBLE);
        }
    }

    protected class ClickableItem extends NativeAdCard {

        public ClickableItem(View v, String identifier, String headline, String intro, boolean ctaEnabled, String callToAction) {
            super(v, identifier, headline, intro, ctaEnabled, callToAction);
        }

        @Override
        public void onItemClick(String identifier, boolean ctaEnabled) {
            super.onItemClick(identifier, ctaEnabled);
        }
    }

}
