// Stand-in for Google Mobile Ads' reward.RewardedVideoAd (play-services-ads 17), which no registry
// here serves. A load reports no fill and nothing is granted. Only a test can change that: after
// its own call to fillNextLoadForTest(), the next load succeeds, and show() then plays the video
// through to the reward and the close.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static boolean fillNextLoad;

    private RewardedVideoAdListener listener;
    private boolean loaded;

    /** Test hook: the next loadAd fills. Nothing in the app calls it. */
    public static void fillNextLoadForTest() {
        fillNextLoad = true;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        final boolean fill = fillNextLoad;
        fillNextLoad = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (listener == null) {
                    return;
                }
                if (fill) {
                    listener.onRewardedVideoAdLoaded();
                } else {
                    listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem() {
            });
            listener.onRewardedVideoAdClosed();
        }
    }

    public void destroy(Context context) {
        loaded = false;
    }
}
