/*
 * Adapts the Google Mobile Ads rewarded-video API to RewardAdProvider, and the adapter itself is
 * the SDK listener. loadAd requests an ad and stores an AdHolder under the ad unit id. The SDK
 * callbacks then either stamp that holder's load time or discard it, and report to the single
 * stored load callback. showAd registers the caller's show callback keyed by the ad object's
 * hashCode. The playback callbacks look that callback up by rewardedAd's hashCode. The
 * load-related fields describe only the most recent loadAd call.
 */
package com.security.antivirus.scan.rewardads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;

import java.util.concurrent.ConcurrentHashMap;

public class AdMobRewardAdapter implements RewardedVideoAdListener, RewardAdProvider {
    /**
     * Keyed by ad unit id. An entry lives from loadAd until the ad fails to load, closes, or is
     * destroyed.
     */
    private ConcurrentHashMap<String, AdHolder> adHolders = new ConcurrentHashMap<>();
    private RewardedVideoAd rewardedAd;
    private AdHolder currentHolder;
    private String adPlacement;
    private String adUnitId;
    private RewardAdManager.RewardLoadCallback loadCallback;
    /**
     * Keyed by RewardedVideoAd.hashCode(). The listener methods look up rewardedAd's hash, so a
     * callback only fires when the shown ad is the object that the last loadAd obtained.
     */
    private ConcurrentHashMap<Integer, RewardAdManager.RewardShowCallback> showListeners = new ConcurrentHashMap<>();

    /**
     * Holds the hash of the ad last shown without an exception. destroyAd uses it to notify and
     * drop that callback, then resets it to 0.
     */
    private int currentAdHash;
    private Context appContext;

    /**
     * Overwrites the placement, unit id, callback, ad and holder fields. A second loadAd before
     * the first finishes therefore redirects all later SDK callbacks to the newer load's state.
     */
    @Override
    public void loadAd(Context context, String placement, String adUnitId, RewardAdManager.RewardLoadCallback loadCallback) {
        adPlacement = placement;
        this.adUnitId = adUnitId;
        this.loadCallback = loadCallback;
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        // The listener is set before loadAd is called, so that the load result is delivered to
        // this object.
        rewardedAd.setRewardedVideoAdListener(this);
        rewardedAd.loadAd(
                adUnitId,
                ApplicationEx.getInstance().newAdRequestBuilder()
                        .build());
        // The holder starts with loadTime 0. It only counts as ready after onRewardedVideoAdLoaded
        // stamps the time.
        currentHolder = new AdHolder(rewardedAd);
        appContext = context;
        adHolders.put(adUnitId, currentHolder);
    }

    /**
     * Requires a holder, an ad the SDK reports as loaded, and a load no more than 3,600,000 ms
     * old. For example, an ad loaded 59 minutes ago is ready, and one loaded 61 minutes ago is
     * not.
     */
    @Override
    public boolean isAdReady(String adUnitId) {
        AdHolder holder = adHolders.get(adUnitId);
        // a loaded ad counts as ready for one hour
        return holder != null && holder.ad != null && holder.ad.isLoaded()
                && (System.currentTimeMillis() - holder.loadTime <= 3600000L);
    }

    /**
     * The callback is registered before show() so that the opened and started events can find it.
     * If the ad is not loaded, nothing happens and no callback is called.
     */
    @Override
    public void showAd(Activity activity, String adUnitId, RewardAdManager.RewardShowCallback showListener) {
        AdHolder holder = adHolders.get(adUnitId);
        final RewardedVideoAd ad = holder.ad;
        if (ad != null && ad.isLoaded()) {
            if (showListener != null) {
                showListeners.put(ad.hashCode(), showListener);
            }
            try {
                ad.show();
                currentAdHash = ad.hashCode();
            } catch (Exception e) {
                // If show() throws, the callback is removed and onAdClosed is posted through
                // AsyncExecutor with zero delay instead of being called inline.
                if (showListeners.containsKey(ad.hashCode())) {
                    final RewardAdManager.RewardShowCallback removed = showListeners.remove(ad.hashCode());
                    AsyncExecutor.postDelayed(0L, new Runnable() {
                        @Override
                        public void run() {
                            removed.onAdClosed();
                        }
                    });
                }
            }
        }
    }

    /**
     * Gives the same result as isAdReady, since readiness already requires a holder.
     */
    @Override
    public boolean hasAd(String adUnitId) {
        return isAdReady(adUnitId) && adHolders.get(adUnitId) != null;

    }

    /**
     * The two-argument remove drops the entry only if it still maps to the holder just read, and
     * exceptions from the destroy are swallowed. The onDestroyed notice then goes to the last
     * shown ad's callback, whichever unit id was passed in.
     */
    @Override
    public void destroyAd(Context context, String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }
        try {
            AdHolder holder = adHolders.get(adUnitId);
            adHolders.remove(adUnitId, holder);
            if (holder != null && holder.ad != null) {
                holder.ad.destroy(context);
            }
        } catch (Exception e) {

        }
        if (showListeners.containsKey(currentAdHash)) {
            showListeners.get(currentAdHash).onDestroyed();
            showListeners.remove(currentAdHash);
        }
        currentAdHash = 0;
    }

    /**
     * Stamping the load time here starts the one-hour readiness window that isAdReady checks.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        currentHolder.loadTime = System.currentTimeMillis();
        if (loadCallback != null) {
            loadCallback.onLoaded();
        }

    }

    @Override
    public void onRewardedVideoAdOpened() {
        if (showListeners.containsKey(rewardedAd.hashCode())) {
            showListeners.get(rewardedAd.hashCode()).onAdOpened();
        }
    }

    @Override
    public void onRewardedVideoStarted() {
        if (showListeners.containsKey(rewardedAd.hashCode())) {
            showListeners.get(rewardedAd.hashCode()).onVideoStarted();
        }
    }

    /**
     * Removes and destroys the latest load's holder, so isAdReady is false for that unit until the
     * next load. Then the show callback gets onAdClosed and is removed.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        adHolders.remove(adUnitId, currentHolder);
        if (currentHolder != null && currentHolder.ad != null) {
            currentHolder.ad.destroy(appContext);
        }
        if (showListeners.containsKey(rewardedAd.hashCode())) {
            showListeners.get(rewardedAd.hashCode()).onAdClosed();
            showListeners.remove(rewardedAd.hashCode());
        }
    }

    @Override
    public void onRewarded(RewardItem reward) {
        if (showListeners.containsKey(rewardedAd.hashCode())) {
            showListeners.get(rewardedAd.hashCode()).onRewarded();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        if (showListeners.containsKey(rewardedAd.hashCode())) {
            showListeners.get(rewardedAd.hashCode()).onLeftApplication();
        }
    }

    /**
     * Performs the same teardown as a close, then passes the error code as a string to the load
     * callback. In RewardAdManager, this triggers the fallback to the next network.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        adHolders.remove(adUnitId, currentHolder);
        if (currentHolder != null && currentHolder.ad != null) {
            currentHolder.ad.destroy(appContext);
        }
        if (loadCallback != null) {
            loadCallback.onFailed(String.valueOf(errorCode));
        }
    }

    /**
     * Nothing is done here; the reward is delivered through onRewarded.
     */
    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Pairs an ad with the time it finished loading, used for the one-hour freshness check.
     */
    private static class AdHolder {
        RewardedVideoAd ad;
        long loadTime;

        public AdHolder(RewardedVideoAd ad) {
            this.ad = ad;
        }
    }
}
