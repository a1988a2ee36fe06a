/*
 * Loads and shows Facebook interstitials, keeping at most one cached ad per source key. loadAd
 * puts the new ad into the cache before it starts loading. Its SDK listener stamps the load time
 * on success and drops and destroys the entry on error or dismissal. isReady and isExpired read
 * that cache. showAd registers a show listener under the ad object's hashCode, so the later
 * display, dismissal and click callbacks can find it.
 */
package com.security.antivirus.scan.ads;

import android.content.Context;

import com.security.antivirus.scan.concurrent.AsyncExecutor;

import java.util.concurrent.ConcurrentHashMap;

public class FacebookAdLoader implements AdProvider {
    /**
     * One entry per source key; a new load replaces the previous entry.
     */
    private ConcurrentHashMap<String, CachedAd> adCache = new ConcurrentHashMap<>();
    /**
     * Show listeners keyed by ad hashCode. The SDK's display, dismissal and click events go to
     * onDismissed, onCompleted and onFailed respectively, and only dismissal removes the entry.
     */
    private ConcurrentHashMap<Integer, AdManager.AdShowListener> showListeners = new ConcurrentHashMap<>();

    @Override
    public void loadAd(Context context, final String sourceKey, final AdManager.AdLoadListener loadListener) {
        final com.facebook.ads.InterstitialAd facebookAd = new com.facebook.ads.InterstitialAd(context, sourceKey);
        final CachedAd cachedAd = new CachedAd(facebookAd);
        // Cached before loading, so isExpired sees a pending load as an existing ad that is not
        // yet loaded.
        adCache.put(sourceKey, cachedAd);

        facebookAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                if (showListeners.containsKey(ad.hashCode())) {
                    showListeners.get(ad.hashCode()).onDismissed();
                }
            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                removeAd(sourceKey, cachedAd, true);

                if (showListeners.containsKey(ad.hashCode())) {
                    showListeners.get(ad.hashCode()).onCompleted();
                    showListeners.remove(ad.hashCode());
                }
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                removeAd(sourceKey, cachedAd, true);

                if (loadListener != null) {
                    loadListener.onFailed();
                }
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                cachedAd.loadTime = System.currentTimeMillis();
                // Re-registers this entry, so it becomes the cached ad for sourceKey even if
                // another load replaced it meanwhile.
                adCache.put(sourceKey, cachedAd);

                if (loadListener != null) {
                    loadListener.onLoaded();
                }
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                if (showListeners.containsKey(ad.hashCode())) {
                    showListeners.get(ad.hashCode()).onFailed();
                }
            }
        });

        try {
            facebookAd.loadAd();
        } catch (Exception e) {
            // A synchronous throw is reported as a load failure through AsyncExecutor rather than
            // from inside loadAd.
            AsyncExecutor.postDelayed(0, new Runnable() {
                @Override
                public void run() {
                    if (loadListener != null) {
                        loadListener.onFailed();
                    }
                }
            });
        }
    }

    @Override
    public boolean isReady(String sourceKey) {
        CachedAd cachedAd = adCache.get(sourceKey);
        // Ready means the SDK reports the ad loaded and it loaded at most 3600000 ms (one hour)
        // ago. For example, an ad loaded 3,600,001 ms ago is no longer ready.
        return cachedAd != null && cachedAd.ad != null && cachedAd.ad.isAdLoaded() && System.currentTimeMillis() - cachedAd.loadTime <= 3600000;
    }

    @Override
    public void showAd(String sourceKey, AdManager.AdShowListener showListener) {
        final CachedAd cachedAd = adCache.get(sourceKey);
        com.facebook.ads.InterstitialAd cachedAd2 = cachedAd.ad;
        if (cachedAd2 != null) {
            if (showListener != null) {
                showListeners.put(cachedAd2.hashCode(), showListener);
            }
            try {
                cachedAd2.show();
            } catch (Exception e) {
                // If show throws, the registered listener is removed and told onCompleted through
                // AsyncExecutor, as though the ad had been dismissed.
                if (showListeners.containsKey(cachedAd2.hashCode())) {
                    final AdManager.AdShowListener listener = showListeners.remove(cachedAd2.hashCode());
                    AsyncExecutor.postDelayed(0, new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompleted();
                        }
                    });
                }
            }
            // Drops the cache entry without destroying the ad, because the SDK still delivers
            // display and dismissal callbacks for it; the dismissal callback destroys it.
            removeAd(sourceKey, cachedAd, false);
        }
    }

    @Override
    public boolean isExpired(String sourceKey) {
        // Returns true when a cached ad is ready, or when one is cached but not yet loaded.
        // Returns false when nothing is cached, or when a loaded ad is past the hour limit.
        boolean hasExpired = true;
        if (!isReady(sourceKey)) {
            CachedAd cachedAd = adCache.get(sourceKey);
            hasExpired = cachedAd != null && !cachedAd.ad.isAdLoaded();
        }
        return hasExpired;
    }

    private void removeAd(String sourceKey, CachedAd cachedAd, boolean dispose) {
        // Uses remove(key, value), so a callback from an older ad cannot evict a newer ad cached
        // under the same key. Errors from destroy are ignored.
        adCache.remove(sourceKey, cachedAd);
        if (cachedAd.ad != null && dispose) {
            try {
                cachedAd.ad.destroy();
            } catch (Exception e) {

            }
        }
    }

    private static class CachedAd {
        com.facebook.ads.InterstitialAd ad;
        long loadTime;

        public CachedAd(com.facebook.ads.InterstitialAd ad) {
            this.ad = ad;
        }
    }
}
