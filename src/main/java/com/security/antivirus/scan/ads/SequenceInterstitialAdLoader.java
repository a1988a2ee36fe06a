/*
 * Runs waterfall interstitial requests. Each SequenceAdRequest holds ordered LoaderConfig steps,
 * taken from a server list or built-in defaults, and tries them one by one through the Facebook or
 * Google SDK until one loads or all fail. The singleton tracks requests that are still loading.
 * For requests started with itself as listener, it keeps loaded ones in readyRequests for lookup
 * by placement or id, and drops any whose ad is an hour old. It also subscribes to the EventBus,
 * so a Google ad whose show was deferred is shown when a matching TimeHolder event arrives on the
 * main thread.
 */
package com.security.antivirus.scan.ads;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.analytics.ScanKeys;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.event.TimeHolder;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.util.AppUtils2;
import com.security.antivirus.scan.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class SequenceInterstitialAdLoader implements SequenceAdListener {
    private static String TAG = "SequenceInterstitialAdLoadManager-adverti";
    private static volatile SequenceInterstitialAdLoader instance;

    /**
     * Requests still trying configs, keyed by requestId; guarded by synchronizing on the map
     * itself.
     */
    private Map<Integer, SequenceAdRequest> loadingRequests = new LinkedHashMap<>();
    /**
     * Loaded requests in arrival order, keyed by requestId and guarded by synchronizing on this
     * map; findReadyId depends on that order.
     */
    private Map<Integer, SequenceAdRequest> readyRequests = new LinkedHashMap<>();
    /**
     * Google ads waiting for deferred display, keyed by the timestamp put into the launch intent;
     * accessed without locking.
     */
    private Map<Long, Object> pendingShows = new HashMap<>();

    private SequenceInterstitialAdLoader() {
        // Registering in the constructor means the first getInstance call subscribes the singleton
        // to TimeHolder events.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    public static SequenceInterstitialAdLoader getInstance() {
        // Double-checked locking; the volatile field keeps other threads from seeing a half-built
        // instance.
        if (instance == null) {
            synchronized (SequenceInterstitialAdLoader.class) {
                if (instance == null) {
                    instance = new SequenceInterstitialAdLoader();
                }
            }
        }
        return instance;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TimeHolder timeHolder) {
        // Removing by key makes each deferred ad show at most once; an event with no matching
        // timestamp does nothing.
        Object ad = pendingShows.remove(timeHolder.elapsedMillis);
        if (ad != null) {
            if (ad instanceof InterstitialAd) {
                ((InterstitialAd) ad).show();
            }
        }
    }

    private void removeExpired() {
        // Prunes every ready request whose ad is missing or older than an hour. The iterator's
        // remove is used because the map cannot be changed directly while its keys are being
        // iterated.
        synchronized (readyRequests) {
            Iterator<Integer> iterator = readyRequests.keySet().iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                SequenceAdRequest request = readyRequests.get(key);
                if (!request.isReady()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Hands a ready request to the caller and removes it from readyRequests, so a second call with
     * the same id returns null. It also returns null for an unknown id or an expired ad.
     */
    public SequenceAdRequest takeReady(int requestId) {
        removeExpired();

        synchronized (readyRequests) {
            SequenceAdRequest request = readyRequests.remove(requestId);
            return request != null && request.isReady() ? request : null;
        }
    }

    /**
     * Returns the id of the first ready request, in insertion order, whose placement equals the
     * argument; a null or empty argument matches only requests with a null or empty placement. For
     * example, with ready requests for "a" then "b", findReadyId("b") returns the second one's id.
     * The value -1 means no match.
     */
    public int findReadyId(String placement) {
        removeExpired();

        synchronized (readyRequests) {
            for (Integer key : readyRequests.keySet()) {
                SequenceAdRequest request = readyRequests.get(key);
                if (StringUtils.isNullOrEmpty(placement)) {
                    if (StringUtils.isNullOrEmpty(request.placement)) {
                        return request.requestId;
                    }
                } else if (!StringUtils.isNullOrEmpty(request.placement) && request.placement.equals(placement)) {
                    return request.requestId;
                }
            }
        }
        return -1;
    }

    public int load(String placement) {
        // Uses the loader itself as listener, so a success lands in readyRequests through
        // onAdReady.
        return startRequest(placement, this);
    }

    /**
     * With any other listener, the result goes only to that listener and never into readyRequests.
     * The returned id is the one that cancel and takeReady expect.
     */
    public int startRequest(String placement, SequenceAdListener listener) {
        SequenceAdRequest request = SequenceAdRequest.create(placement);
        request.listener = listener;
        request.placement = placement;
        // Loading starts before the request is put into loadingRequests, so the removals triggered
        // by its callbacks rely on those callbacks arriving after this put.
        request.tryNext();

        synchronized (loadingRequests) {
            loadingRequests.put(request.requestId, request);
        }
        return request.requestId;
    }

    /**
     * Marks the request and drops its listener, so later results reach no one and no further
     * configs are tried. Unknown ids are ignored.
     */
    public void cancel(int requestId) {
        synchronized (loadingRequests) {
            if (loadingRequests.containsKey(requestId)) {
                SequenceAdRequest request = loadingRequests.get(requestId);
                request.cancel();
                loadingRequests.remove(requestId);
            }
        }
    }

    private void removeRequest(SequenceAdRequest request) {
        synchronized (loadingRequests) {
            // Removes by hashCode, which equals requestId because create assigns requestId from
            // hashCode.
            loadingRequests.remove(request.hashCode());
        }
    }

    @Override
    public void onAdReady(SequenceAdRequest response) {
        synchronized (readyRequests) {
            readyRequests.put(response.requestId, response);
        }
    }

    /**
     * Opening, clicks and exhausted sequences need no action when the loader is its own listener.
     */
    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onSequenceFailed() {
    }

    /**
     * One waterfall attempt. configIndex points at the config being tried, ad holds whichever SDK
     * object loaded, and loadTime records when it loaded, so isReady can expire it after an hour.
     */
    public static class SequenceAdRequest {
        private ArrayList<LoaderConfig> configs = new ArrayList<>();
        /**
         * Starts at -1 so that the first tryNext moves to index 0.
         */
        private int configIndex = -1;
        private int requestId;
        private boolean cancelled;
        private String placement;
        private SequenceAdListener listener;
        private long loadTime;
        private Object ad;
        /**
         * Lets a caller block show() without discarding the loaded ad.
         */
        private boolean showEnabled = true;

        public static SequenceAdRequest create(String placement) {
            SequenceAdRequest request = new SequenceAdRequest();
            if (!TextUtils.isEmpty(placement)) {
                try {
                    // The server value for the placement is read as a list of "type##unitId"
                    // strings; entries that are not strings are skipped.
                    List<String> valueList = ServerConfigManager.getValue(placement, List.class);
                    if (valueList != null && valueList.size() > 0) {
                        for (int i = 0; i < valueList.size(); i++) {
                            if (valueList.get(i) != null && valueList.get(i) instanceof String) {
                                // For example, "typeA##unit1" becomes LoaderConfig("typeA",
                                // "unit1"). Entries with fewer than two parts or an empty part are
                                // skipped, and parts after the second are ignored.
                                String[] value = valueList.get(i).split("##");
                                if (value.length >= 2 && !TextUtils.isEmpty(value[0]) && !TextUtils.isEmpty(value[1])) {
                                    request.configs.add(new LoaderConfig(value[0], value[1]));
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }

            // An empty list falls back to three fallbackNetwork unit ids, so every request has
            // configs to try. The list is empty when there is no server value, no valid entry, or
            // a swallowed exception.
            if (request.configs.size() == 0) {
                if (!StringUtils.isNullOrEmpty(placement) && placement.equals("")) {
                    request.configs.add(new LoaderConfig(com.security.antivirus.scan.analytics.AdConfig.fallbackNetwork, ScanKeys.heartbeatUrl));
                    request.configs.add(new LoaderConfig(com.security.antivirus.scan.analytics.AdConfig.fallbackNetwork, ScanKeys.sessionId));
                    request.configs.add(new LoaderConfig(com.security.antivirus.scan.analytics.AdConfig.fallbackNetwork, ScanKeys.deviceKey));
                } else {
                    request.configs.add(new LoaderConfig(com.security.antivirus.scan.analytics.AdConfig.fallbackNetwork, ScanKeys.configUrl));
                    request.configs.add(new LoaderConfig(com.security.antivirus.scan.analytics.AdConfig.fallbackNetwork, ScanKeys.statsUrl));
                    request.configs.add(new LoaderConfig(com.security.antivirus.scan.analytics.AdConfig.fallbackNetwork, ScanKeys.pingUrl));
                }
            }
            // removeRequest depends on this id equalling hashCode.
            request.requestId = request.hashCode();
            return request;
        }

        /**
         * Advances to the next config and loads it; once past the end, or after cancellation, the
         * request reports failure. With three configs, calls try indices 0, 1 and 2, and the
         * fourth call reaches notifyFailed.
         */
        public void tryNext() {
            configIndex++;
            if (cancelled || configIndex >= configs.size()) {
                notifyFailed();
            } else {
                // Logged once per attempt, with the placement passed through AppUtils2.decrypt.
                FlurryTracker.logUserEvent(AppUtils2.decrypt(placement));
                loadCurrent();
            }
        }

        public void setShowEnabled(boolean showEnabled) {
            this.showEnabled = showEnabled;
        }

        public void show(boolean waitLockScreen) {
            // Acts only when showing is enabled and the ad is loaded and under an hour old.
            if (showEnabled && isReady() && ad != null) {
                if (ad instanceof com.google.android.gms.ads.InterstitialAd) {
                    // With waitLockScreen and the server flag both set, the ad is not shown now.
                    // An activity is started with the current time in the "ttt" extra, and the ad
                    // is parked in pendingShows under that time. It is shown later, on the main
                    // thread, by a TimeHolder event whose elapsedMillis equals that time.
                    if (waitLockScreen && ServerConfigManager.getValue("", Boolean.class)) {
                        long time = System.currentTimeMillis();
                        Intent intent = new Intent("com.security.antivirus.scan.action.clean.live.remote");
                        intent.putExtra("ttt", time);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ApplicationEx.getInstance().startActivity(intent);
                        SequenceInterstitialAdLoader.getInstance().pendingShows.put(time, ad);
                    } else {
                        ((com.google.android.gms.ads.InterstitialAd) ad).show();
                    }
                } else if (ad instanceof com.facebook.ads.InterstitialAd) {
                    ((com.facebook.ads.InterstitialAd) ad).show();
                }
                // Runs after a show or a deferral and removes the request from loadingRequests if
                // it is still there; readyRequests is not touched.
                SequenceInterstitialAdLoader.getInstance().removeRequest(this);
            }
        }

        public boolean isReady() {
            // Strictly under 3600000 ms since onLoaded stamped loadTime; before any load, ad is
            // null, so the request is not ready.
            return ad != null && System.currentTimeMillis() - loadTime < 3600000;
        }

        public void cancel() {
            cancelled = true;
            listener = null;
        }

        /**
         * A cancelled request reports nothing and is left in place. Otherwise the listener is
         * told, and the request leaves loadingRequests. Callbacks are synchronized on the
         * listener, so these calls into one listener never run concurrently.
         */
        private void notifyFailed() {
            if (!cancelled) {
                if (listener != null) {
                    synchronized (listener) {
                        listener.onSequenceFailed();
                    }
                }
                SequenceInterstitialAdLoader.getInstance().removeRequest(this);
            }
        }

        private void onLoaded() {
            // Stamped before notifying, so the listener already sees isReady() as true. The
            // request leaves loadingRequests even when it is cancelled.
            loadTime = System.currentTimeMillis();
            FlurryTracker.logSecondaryEvent(AppUtils2.decrypt(placement));
            if (!cancelled && listener != null) {
                synchronized (listener) {
                    listener.onAdReady(this);
                }
            }
            SequenceInterstitialAdLoader.getInstance().removeRequest(this);
        }

        private void onLeftApp() {
            // Click and leave-app events are reported only while the request is not cancelled.
            if (!cancelled && listener != null) {
                synchronized (listener) {
                    listener.onAdClicked();
                }
            }
        }

        private void onOpened() {
            // Has no cancelled check, but cancel also nulls the listener, so a cancelled request
            // is still silent.
            if (listener != null) {
                synchronized (listener) {
                    listener.onAdOpened();
                }
            }
        }

        private void loadCurrent() {
            // Chooses the SDK by the config's adType. An unknown type is skipped through a posted
            // tryNext instead of a call from inside this one.
            final LoaderConfig config = configs.get(configIndex);
            if (com.security.antivirus.scan.analytics.AdConfig.interstitialKey.equals(config.adType)) {
                loadFacebook(config);
            } else if (com.security.antivirus.scan.analytics.AdConfig.fallbackNetwork.equals(config.adType)) {
                loadAdMob(config);
            } else {
                AsyncExecutor.postDelayed(0, new Runnable() {
                    @Override
                    public void run() {
                        tryNext();
                    }
                });
            }
        }

        private void loadAdMob(LoaderConfig config) {
            // Each attempt builds a fresh Google InterstitialAd for the config's unit id. A load
            // failure moves to the next config, and a success stores the ad on the request before
            // onLoaded runs.
            final com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(ApplicationEx.getInstance());
            interstitialAd.setAdUnitId(config.unitId);
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {
                    onLeftApp();
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    tryNext();
                }

                @Override
                public void onAdLoaded() {
                    ad = interstitialAd;
                    onLoaded();
                }

                @Override
                public void onAdOpened() {
                    onOpened();
                }
            });

            if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                AdRequest adRequest = ApplicationEx.getInstance().newAdRequestBuilder().build();
                try {
                    interstitialAd.loadAd(adRequest);
                } catch (Exception e) {
                    // A synchronous throw from loadAd is treated like a load failure, with tryNext
                    // posted through AsyncExecutor.
                    AsyncExecutor.postDelayed(0, new Runnable() {
                        @Override
                        public void run() {
                            tryNext();
                        }
                    });
                }
            }
        }

        private void loadFacebook(LoaderConfig config) {
            // The same flow through the Facebook SDK: errors advance to the next config, display
            // maps to onOpened and clicks to onLeftApp, while dismissal is ignored.
            final com.facebook.ads.InterstitialAd facebookAd = new com.facebook.ads.InterstitialAd(ApplicationEx.getInstance(), config.unitId);
            facebookAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                    onOpened();
                }

                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                    tryNext();
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    SequenceAdRequest.this.ad = ad;
                    onLoaded();
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {
                    onLeftApp();
                }
            });

            try {
                facebookAd.loadAd();
            } catch (Exception e) {
                AsyncExecutor.postDelayed(0, new Runnable() {
                    @Override
                    public void run() {
                        tryNext();
                    }
                });
            }
        }
    }

    /**
     * One waterfall step: adType picks the SDK and unitId is passed to that SDK as the ad unit or
     * placement id.
     */
    public static class LoaderConfig {
        public String adType;
        public String unitId;

        public LoaderConfig(String adType, String unitId) {
            this.adType = adType;
            this.unitId = unitId;
        }

        @Override
        public String toString() {
            return "LoaderConfig{mAdType='" + adType + "" + unitId + "'}";
        }
    }
}
