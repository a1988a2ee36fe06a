/*
 * Lazily created singleton that chooses rewarded-ad providers for a placement from the network
 * list that AdConfig returns. Only the entry "admob_reward" maps to a provider, the
 * AdMobRewardAdapter, and its ad unit id comes from the server A/B configuration. Loading walks
 * the list in order and moves to the next network when one fails. Showing uses the first network
 * that is ready and remembers it. A FlagBuilder event with enabled false, received over EventBus,
 * can then destroy that ad.
 */
package com.security.antivirus.scan.rewardads;

import android.app.Activity;
import android.content.Context;

import com.security.antivirus.scan.analytics.AdConfig;
import com.security.antivirus.scan.analytics.ScanKeys;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.event.FlagBuilder;
import com.security.antivirus.scan.manager.ServerConfigManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RewardAdManager {
    /**
     * Set by showAdInternal. pendingPlacement actually holds the ad unit id of the shown ad, which
     * is what destroyAd expects.
     */
    private RewardAdProvider currentProvider = null;
    private RewardAdProvider defaultProvider;
    private static RewardAdManager instance;
    private String pendingPlacement;

    /**
     * Registers for EventBus events; the check avoids registering twice.
     */
    private RewardAdManager() {
        defaultProvider = new AdMobRewardAdapter();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Synchronizing on the class means concurrent first calls still create only one instance.
     */
    public static RewardAdManager getInstance() {
        synchronized (RewardAdManager.class) {
            if (instance == null) {
                instance = new RewardAdManager();
            }
        }
        return instance;
    }

    private List<String> getAdSources(String placement) {
        return AdConfig.getInstance().getNetworks(placement);
    }

    public interface RewardLoadCallback {
        void onLoaded();

        void onFailed(String error);
    }

    /**
     * Any exception thrown while the load chain starts is swallowed, and the caller gets no
     * callback.
     */
    public void loadAd(Context context, String placement, String adUnitId, RewardLoadCallback loadListener) {
        List<String> networks = getAdSources(placement);
        try {
            loadNextAd(context, placement, networks, loadListener);
        } catch (Exception e) {

        }
    }

    private void loadNextAd(final Context context, final String placement, final List<String> networks, final RewardLoadCallback callback) {
        if (networks == null || networks.isEmpty())
            return;
        // Removing the head consumes the list, so each recursive step sees only the networks not
        // yet tried. A name without a provider stops the walk without any callback.
        String network = networks.remove(0);

        RewardAdProvider adProvider = null;
        String unitId = null;
        switch (network) {
            case "admob_reward":
                adProvider = defaultProvider;
                unitId = getAdUnitId(placement);
                break;
        }
        if (adProvider != null) {
            // If the unit already has a ready ad, success is reported without loading again.
            if (adProvider.hasAd(unitId)) {
                if (callback != null) {
                    callback.onLoaded();
                }
            } else {
                // on failure, fall through to the next configured network
                adProvider.loadAd(context, placement, unitId, new RewardLoadCallback() {

                    @Override
                    public void onFailed(String error) {
                        // Failure is reported to the caller only after the last network fails.
                        // Otherwise the next network is tried with the same callback.
                        if (networks.isEmpty()) {
                            if (callback != null) {
                                callback.onFailed(String.valueOf(error));
                            }
                        } else {
                            loadNextAd(context, placement, networks, callback);
                        }
                    }

                    @Override
                    public void onLoaded() {
                        if (callback != null) {
                            callback.onLoaded();
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns true as soon as any listed network with a provider has a ready ad. Entries without a
     * provider are skipped.
     */
    public boolean hasAd(String placement) {
        List<String> networks = getAdSources(placement);
        for (String adParams : networks) {
            RewardAdProvider adProvider = null;
            String unitId = null;
            switch (adParams) {
                case "admob_reward":
                    adProvider = defaultProvider;
                    unitId = getAdUnitId(placement);
                    break;
            }
            if (adProvider != null) {
                if (adProvider.isAdReady(unitId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public interface RewardShowCallback {
        void onAdOpened();

        void onVideoStarted();

        void onAdClosed();

        void onRewarded();

        void onLeftApplication();

        void onDestroyed();
    }

    /**
     * Delegates with isManual set to true.
     */
    public void showAd(Activity context, final String placement, final String unitId, final RewardShowCallback callback) {
        showAdInternal(context, placement, unitId, true, callback);
    }

    /**
     * Shows through the first network whose ad is ready. Each network that is not ready clears the
     * remembered provider and unit. If none is ready, nothing is shown and the callback is never
     * called.
     */
    public void showAdInternal(Activity context, String placement, String unitId, boolean isManual, final RewardShowCallback callback) {
        List<String> networks = getAdSources(placement);
        for (String adParams : networks) {
            String currentUnitId = null;
            switch (adParams) {
                case "admob_reward":
                    currentProvider = defaultProvider;
                    currentUnitId = getAdUnitId(placement);
                    break;
            }
            if (currentProvider != null && currentProvider.isAdReady(currentUnitId)) {
                pendingPlacement = currentUnitId;
                currentProvider.showAd(context, currentUnitId, callback);
                break;
            } else {
                currentProvider = null;
                pendingPlacement = null;
            }
        }
    }

    /**
     * Reads the unit id from the A/B value keyed by the placement, "admob_reward" and
     * ScanKeys.accountKey.
     */
    private String getAdUnitId(String placement) {
        return ServerConfigManager.getAbTestValue(placement, "admob_reward", ScanKeys.accountKey);
    }

    /**
     * Only acts when an ad was shown through showAdInternal. It destroys that ad and clears the
     * state, so a repeated event does nothing.
     */
    @Subscribe
    public void onEventMainThread(FlagBuilder event) {
        if (!event.enabled && currentProvider != null && pendingPlacement != null) {
            currentProvider.destroyAd(ApplicationEx.getInstance(), pendingPlacement);
            pendingPlacement = null;
            currentProvider = null;
        }
    }
}
