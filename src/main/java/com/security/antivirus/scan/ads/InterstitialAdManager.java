/*
 * Loads Google Mobile Ads interstitials per ad unit id, caches each with its load time, and shows
 * them to a listener. The AdListener attached in loadAd drops the cache entry on load failure or
 * close, and forwards show events to the listener that showAd registered under the ad's hashCode.
 * Callers are expected to call loadAd, then check isReady, then call showAd.
 */
package com.security.antivirus.scan.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InterstitialAdManager implements AdProvider {
    private ConcurrentHashMap<String, CachedAd> adCache = new ConcurrentHashMap<String, CachedAd>();
    private ConcurrentHashMap<Integer, AdManager.AdShowListener> listenerMap = new ConcurrentHashMap<Integer, AdManager.AdShowListener>();

    public static final Map<String, String> placementLabels = new HashMap<String, String>() {{
        put("", "security scan");
        put("", "other");
        put("", "splash connect");
    }};

    private static class CachedAd {
        InterstitialAd ad;
        long loadTime;

        public CachedAd(InterstitialAd ad) {
            this.ad = ad;
        }
    }

    @Override
    public void loadAd(Context context, final String adUnitId, final AdManager.AdLoadListener listener) {
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(adUnitId);
        final CachedAd cachedAd = new CachedAd(ad);
        // Cached before loading starts, so isExpired can see an ad that is still loading.
        adCache.put(adUnitId, cachedAd);

        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The two-argument remove drops the entry only if it still maps to this cachedAd,
                // so a newer load for the same unit is left intact.
                adCache.remove(adUnitId, cachedAd);
                // The show listener is told onCompleted and then unregistered; open and
                // leave-application events below leave it registered.
                if(listenerMap.containsKey(ad.hashCode())) {
                    listenerMap.get(ad.hashCode()).onCompleted();
                    listenerMap.remove(ad.hashCode());
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                cachedAd.loadTime = System.currentTimeMillis();
                if(listener != null)
                    listener.onLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adCache.remove(adUnitId, cachedAd);
                if(listener != null)
                    listener.onFailed();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (listenerMap.containsKey(ad.hashCode())) {
                    listenerMap.get(ad.hashCode()).onDismissed();
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (listenerMap.containsKey(ad.hashCode())) {
                    listenerMap.get(ad.hashCode()).onFailed();
                }
            }
        });

        // If loadAd throws, the entry stays cached with loadTime 0 and is never loaded, so isReady
        // reports false for it.
        if (!ad.isLoading() && !ad.isLoaded()) {
            AdRequest request = ApplicationEx.getInstance().newAdRequestBuilder().build();
            try {
                ad.loadAd(request);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public boolean isReady(String adUnitId) {
        CachedAd ad = adCache.get(adUnitId);
        // An ad loaded at time T counts as ready until T plus 3,600,000 ms.
        return ad != null && ad.ad != null && ad.ad.isLoaded()
                && (System.currentTimeMillis() - ad.loadTime <= 60 * 60 * 1000);
    }

    @Override
    public void showAd(String adUnitId, AdManager.AdShowListener listener) {
        CachedAd cachedAd = adCache.get(adUnitId);
        // Expects an entry for adUnitId to exist; call this only after isReady returned true.
        InterstitialAd ad = cachedAd.ad;
        if (ad != null && ad.isLoaded()) {
            if (listener != null)
                listenerMap.put(ad.hashCode(), listener);
            try {
                ad.show();
            } catch (Exception ex) {
                // Tell the listener we could not show the ad.
                if (listenerMap.containsKey(ad.hashCode())) {
                    // On a show failure the listener is removed and told onCompleted through a
                    // zero-delay post, so the caller hears back asynchronously.
                    final AdManager.AdShowListener pending = listenerMap.remove(ad.hashCode());
                    AsyncExecutor.postDelayed(0L, new Runnable() {
                        @Override
                        public void run() {
                            pending.onCompleted();
                        }
                    });
                }
            }
            // Removed whether or not show succeeded, so each cached ad is shown at most once.
            adCache.remove(adUnitId, cachedAd);
        }
    }

    @Override
    public boolean isExpired(String adUnitId) {
        // Returns true for a ready ad. If the ad is not ready, it returns true only while a cached
        // ad is still loading, and false when there is no entry or the loaded ad is older than an
        // hour.
        if (!isReady(adUnitId)) {
            CachedAd ad = adCache.get(adUnitId);
            return ad != null && ad.ad.isLoading();
        }
        return true;
    }
}
