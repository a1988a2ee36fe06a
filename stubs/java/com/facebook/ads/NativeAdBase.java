// Stand-in for Facebook Audience Network 5.1.0. The real SDK is on Maven Central, but its classes
// fail JDK 17 verification under Robolectric (VerifyError: stack-map frames stripped), so it
// cannot run here. Nothing is loaded: every load reports no fill to the listener the code set.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public abstract class NativeAdBase implements Ad {
    public enum MediaCacheFlag {
        NONE, ALL
    }

    public static class Image {
        public int getWidth() {
            return 0;
        }

        public int getHeight() {
            return 0;
        }
    }

    private NativeAdListener listener;

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public String getAdHeadline() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, ImageView iconView, List<View> clickableViews) {
    }

    public void unregisterView() {
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
