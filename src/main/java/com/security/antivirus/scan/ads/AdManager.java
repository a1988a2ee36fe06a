/*
 * Routes ad loading and showing for a placement across an ordered list of networks from AdConfig,
 * delegating each network either to facebookLoader (a FacebookAdLoader) or to adMobLoader. Loading
 * walks the list one network at a time and moves to the next only when the current one reports
 * failure. Readiness checks and showing pick the first network whose provider already holds a
 * fresh ad. The placement id for each network comes from a ServerConfigManager A/B value with a
 * local map default. A single shared instance holds both providers, so ads loaded through one call
 * are visible to later isAdReady and showAd calls.
 */
package com.security.antivirus.scan.ads;

import android.content.Context;

import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.analytics.ScanKeys;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManager {
    /**
     * Created lazily by getInstance.
     */
    private static AdManager instance;
    /**
     * Default ids passed to the A/B lookup in buildAdMobKey, keyed by AdConfig placement
     * constants.
     */
    private static Map<String, String> sourceParams = new HashMap<String, String>() {
        {
            put(com.security.antivirus.scan.analytics.AdConfig.rewardPlacement, "");
            put(com.security.antivirus.scan.analytics.AdConfig.boostPlacement, "");
            put(com.security.antivirus.scan.analytics.AdConfig.rewardNetwork, "");
            put(com.security.antivirus.scan.analytics.AdConfig.videoPlacement, "");
            put(com.security.antivirus.scan.analytics.AdConfig.gamePlacement, "");
            put(com.security.antivirus.scan.analytics.AdConfig.widgetPlacement, "");
            put(com.security.antivirus.scan.analytics.AdConfig.exitAdPlacement, "");
            put(com.security.antivirus.scan.analytics.AdConfig.fallbackPlacement, ScanKeys.regionKey);
        }
    };
    /**
     * Default ids passed to the A/B lookup in buildFacebookKey; a placement absent from this map
     * gets an empty default.
     */
    private static Map<String, String> fallbackParams = new HashMap<String, String>() {
        {
            put(com.security.antivirus.scan.analytics.AdConfig.rewardPlacement, "");
            put(com.security.antivirus.scan.analytics.AdConfig.boostPlacement, "");
            put(com.security.antivirus.scan.analytics.AdConfig.rewardNetwork, "");
            put(com.security.antivirus.scan.analytics.AdConfig.videoPlacement, "");
            put(com.security.antivirus.scan.analytics.AdConfig.gamePlacement, "");
            put(com.security.antivirus.scan.analytics.AdConfig.widgetPlacement, "");
            put(com.security.antivirus.scan.analytics.AdConfig.exitAdPlacement, "");
        }
    };

    /**
     * Both providers live as long as the singleton, so their ad caches persist across calls.
     */
    private AdProvider facebookLoader = new FacebookAdLoader();
    private AdProvider adMobLoader = new InterstitialAdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        // Locks on every call, not only the first, so concurrent first calls still create a single
        // instance.
        synchronized (AdManager.class) {
            if (instance == null) {
                instance = new AdManager();
            }
        }
        return instance;
    }

    public void loadAd(final String placement, final String placementName) {
        // Loads through the application context and reports to no one.
        loadAd(placement, placementName, null);
    }

    public void loadAd(final String placement, final String placementName, final AdLoadListener listener) {
        try {
            // Any exception, including one from getNetworks, is swallowed here, and the listener
            // is then never called.
            List<String> networks = com.security.antivirus.scan.analytics.AdConfig.getInstance().getNetworks(placement);
            loadNextSource(ApplicationEx.getInstance(), placement, listener, networks);
        } catch (Exception ignored) {
        }
    }

    public void loadAd(Context context, String placement, String placementName, AdLoadListener listener) {
        try {
            List<String> networks = com.security.antivirus.scan.analytics.AdConfig.getInstance().getNetworks(placement);
            loadNextSource(context, placement, listener, networks);
        } catch (Exception ignored) {
        }
    }

    /**
     * Consumes sources from the front: each call removes the head, so the list passed in shrinks
     * as networks are tried and must be mutable. For example, with [interstitialKey,
     * fallbackNetwork] the Facebook loader runs first; only its onFailed triggers the recursive
     * call that tries the AdMob loader, and only that loader's failure reaches the listener. A
     * null or empty list ends silently.
     */
    private void loadNextSource(final Context context, final String placement, final AdLoadListener listener, final List<String> sources) {
        if (sources == null || sources.isEmpty()) {
            return;
        }

        String network = sources.remove(0);
        AdProvider loader;
        String placementId;
        if (network.equals(com.security.antivirus.scan.analytics.AdConfig.interstitialKey)) {
            loader = facebookLoader;
            placementId = buildFacebookKey(placement);
        } else if (network.equals(com.security.antivirus.scan.analytics.AdConfig.fallbackNetwork)) {
            loader = adMobLoader;
            placementId = buildAdMobKey(placement);
        } else {
            // An unrecognised network name ends the chain here without notifying the listener,
            // even when later entries are known networks.
            return;
        }

        // When the provider's isExpired reports true, no load starts, the listener is told
        // onFailed and the remaining networks are not tried. For FacebookAdLoader this means a
        // cached ad that is either ready or still loading.
        if (loader.isExpired(placementId)) {
            if (listener != null) {
                listener.onFailed();
            }
        } else {
            // Logged once per network attempt before the load starts; each failed attempt logs the
            // secondary event instead.
            FlurryTracker.logUserEvent(placement);
            loader.loadAd(context, placementId, new AdLoadListener() {
                @Override
                public void onLoaded() {
                    if (listener != null) {
                        listener.onLoaded();
                    }
                }

                @Override
                public void onFailed() {
                    FlurryTracker.logSecondaryEvent(placement);
                    // The next network is tried; only the last one's failure is reported.
                    if (sources.isEmpty()) {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    } else {
                        loadNextSource(context, placement, listener, sources);
                    }
                }
            });
        }
    }

    public boolean isAdReady(String placement) {
        // Returns true as soon as any configured network's provider is ready for its placement id.
        // Unknown network names are skipped here rather than ending the loop.
        for (String network : com.security.antivirus.scan.analytics.AdConfig.getInstance().getNetworks(placement)) {
            AdProvider loader = null;
            String placementId = null;

            if (network.equals(com.security.antivirus.scan.analytics.AdConfig.interstitialKey)) {
                loader = facebookLoader;
                placementId = buildFacebookKey(placement);
            } else if (network.equals(com.security.antivirus.scan.analytics.AdConfig.fallbackNetwork)) {
                loader = adMobLoader;
                placementId = buildAdMobKey(placement);
            }

            if (loader != null && loader.isReady(placementId)) {
                return true;
            }
        }
        return false;
    }

    public void showAd(String placement, String placementName, AdShowListener showListener) {
        showAd(placement, placementName, true, showListener);
    }

    public void showAd(String placement, String placementName, boolean waitLockScreen, final AdShowListener showListener) {
        // Shows from the first network, in list order, whose provider is ready, then stops. If
        // none is ready, nothing is shown and showListener gets no callback. The wrapper forwards
        // each callback and tolerates a null showListener.
        for (String network : com.security.antivirus.scan.analytics.AdConfig.getInstance().getNetworks(placement)) {
            AdProvider loader = null;
            String placementId = null;
            if (network.equals(com.security.antivirus.scan.analytics.AdConfig.interstitialKey)) {
                loader = facebookLoader;
                placementId = buildFacebookKey(placement);
            } else if (network.equals(com.security.antivirus.scan.analytics.AdConfig.fallbackNetwork)) {
                loader = adMobLoader;
                placementId = buildAdMobKey(placement);
            }

            if (loader != null && loader.isReady(placementId)) {
                loader.showAd(placementId, new AdShowListener() {
                    @Override
                    public void onDismissed() {
                        if (showListener != null) {
                            showListener.onDismissed();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (showListener != null) {
                            showListener.onCompleted();
                        }
                    }

                    @Override
                    public void onFailed() {
                        if (showListener != null) {
                            showListener.onFailed();
                        }
                    }
                });
                return;
            }
        }
    }

    private String buildFacebookKey(String placement) {
        // Gives the Facebook placement id: the A/B value under interstitialKey, defaulting to the
        // fallbackParams entry, or to an empty string when that entry is missing or empty.
        String fallback = fallbackParams.get(placement);
        if (StringUtils.isNullOrEmpty(fallback)) {
            fallback = "";
        }
        return ServerConfigManager.getAbTestValue(placement, com.security.antivirus.scan.analytics.AdConfig.interstitialKey, fallback);
    }

    private String buildAdMobKey(String placement) {
        // Gives the AdMob placement id: the A/B value under fallbackNetwork, defaulting to the
        // sourceParams entry, or to an empty string when that entry is missing or empty.
        String fallback = sourceParams.get(placement);
        if (StringUtils.isNullOrEmpty(fallback)) {
            fallback = "";
        }
        return ServerConfigManager.getAbTestValue(placement, com.security.antivirus.scan.analytics.AdConfig.fallbackNetwork, fallback);
    }

    /**
     * AdManager forwards onLoaded from whichever network succeeded, and onFailed only when the
     * chain is exhausted or stopped by isExpired.
     */
    public interface AdLoadListener {
        void onLoaded();

        void onFailed();
    }

    /**
     * Which provider event fires each of these callbacks is decided by the provider; see
     * FacebookAdLoader for its mapping.
     */
    public interface AdShowListener {
        void onDismissed();

        void onCompleted();

        void onFailed();
    }
}
