/*
 * Rotates through the ad networks configured for the host's placement, requesting one ad at a time
 * and showing whichever loads in containers the host supplies. loadAd picks the next network with
 * nextAdType, builds that network's view or loader the first time it is needed, and sends the
 * request. Each failure path rewinds that network's request timestamp and calls loadAd(false)
 * again, so the next entry in the list is tried. requestType holds the network in flight and
 * displayedType the one on screen, and canLoad combines them with per-network intervals and the
 * loading flag to throttle requests. Callbacks report progress to the AdHost, and destroy sets
 * destroyed, which posted tasks and callbacks check before touching state.
 */
package com.security.antivirus.scan.ads;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.security.antivirus.scan.R;
import com.security.antivirus.scan.analytics.AdConfig;
import com.security.antivirus.scan.analytics.FlurryTracker;
import com.security.antivirus.scan.app.ApplicationEx;
import com.security.antivirus.scan.concurrent.AsyncExecutor;
import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.util.BitUtils;
import com.security.antivirus.scan.util.ScreenUtil;
import com.security.antivirus.scan.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also serves as the click listener for the ll_adview view, but only when the host's click flags
 * include 32 (see populateFbView).
 */
public class AdController implements View.OnClickListener {

    private View adViewRoot;
    /**
     * adContext wraps the application in an InterceptingContext and is used for the Facebook ad,
     * its inflated layout and its AdChoices view; bannerContext is used for the banner AdView and
     * the unified native loader. destroy nulls both, and init and canLoad refuse to proceed while
     * the matching context is null.
     */
    private Context adContext = new InterceptingContext(ApplicationEx.getInstance()),
            bannerContext = ApplicationEx.getInstance(),
            unusedContext = ApplicationEx.getInstance();
    private AdHost host;
    private LinearLayout adView;
    private AdView bannerAd;
    private FrameLayout bannerContainer, placeholderLayout;
    private AdLoader adLoader;
    private LinearLayout adContainer;
    /**
     * An empty string means nothing requested or nothing shown; non-empty values are compared
     * against AdConfig.homeKey, nativeKey and defaultNetwork.
     */
    private String displayedType = "", requestType = "";
    /**
     * inflated, bannerReady and nativeReady make each network's setup run once per controller;
     * loading stays true from a successful request until its load or failure callback, and canLoad
     * refuses new requests while it is set.
     */
    private boolean autoRefresh = true, inflated, bannerReady, nativeReady, fullWidth = false, displayed, loading = false;
    private String placement;
    private boolean clicked, preloadEnabled, destroyed, trackImpressions = false, fbTapped = false, active = true, fbLoaded;
    /**
     * Epoch-millisecond timestamps. Failure paths set a request time to now minus its interval so
     * the next canLoad check passes at once. bannerInterval is 2 * 60 * 1000 = 120000 ms;
     * nativeInterval starts equal to the server-supplied fbInterval.
     */
    private long loadedTime, countdownMillis, lastBannerRequestTime, nativeLoadTime, fbRequestTime, lastRequestTime, displayTime,
            bannerInterval = 2 * 60 * 1000, fbInterval = ServerConfigManager.getValue("", Long.class), nativeInterval = fbInterval;
    private List<String> adTypes;
    /**
     * Starts at -1 so the first nextAdType call lands on index 0.
     */
    private int adIndex = -1, contentHeight;
    private com.facebook.ads.NativeAd fbNativeAd;
    /**
     * Only filled when trackImpressions is set; the Facebook click callback removes the clicked
     * ad's entry.
     */
    private Map<com.facebook.ads.NativeAd, Long> impressionTimes = new HashMap<>();
    private AdPool.PooledEntry adPreloader;
    private com.facebook.ads.AdChoicesView adChoicesView;
    private ProgressBar loadingBar;
    /**
     * init appends "-" and the placement, so a placement "home" gives "advertisement-home".
     */
    private String tag = "advertisement";
    private boolean pendingRelease = false;

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * One setter drives both the Facebook and the unified native throttles, since canLoad reads
     * fbInterval and nativeInterval separately.
     */
    public void setFbInterval(long fbInterval) {
        this.fbInterval = fbInterval;
        nativeInterval = fbInterval;
    }

    /**
     * True while a Facebook (homeKey) ad is either being requested or shown.
     */
    public boolean isAdvertisement() {
        return requestType.equals(AdConfig.homeKey) || displayedType.equals(AdConfig.homeKey);
    }

    /**
     * Thrown only by inflateAdLayout when the host layout lacks layout_ad_view_root; it is caught
     * right there and turned into a BitUtils.debugCrash call.
     */
    private class AdLayoutException extends Exception {
        public AdLayoutException(String message) {
            super(message);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * The host must be non-null here, since init reads its placement, preload setting and, through
     * isTablet, the fullWidth flag.
     */
    public AdController(AdHost host) {
        this.host = host;
        fullWidth = this.host.isTablet();
        init();
    }

    /**
     * Runs its teardown only once. Each step sits in a single try, so an exception skips the
     * remaining steps; the pool recycle and the destroyed flag below still run afterwards.
     */
    public void destroy() {
        if (!destroyed) {
            try {
                if (this.host instanceof NativeAdCard) {
                    ((NativeAdCard) this.host).clearView();
                }
                // Clearing host is safe for callbacks that check destroyed first, which is why
                // those checks precede every host call in them.
                this.host = null;

                // Detaching the listener before destroying keeps a late Facebook callback from
                // reaching this controller.
                if (fbNativeAd != null) {
                    fbNativeAd.setAdListener((NativeAdListener) null);
                    fbNativeAd.destroy();
                    fbNativeAd = null;
                }

                if (adContainer != null) {
                    adContainer.removeAllViews();
                    adContainer = null;
                }

                countdownMillis = 0;
                adView = null;
                adChoicesView = null;
                adViewRoot = null;
                adContext = null;

                if (adPreloader != null) {
                    // loadedTime doubles as the AdPool entry id, set from AdPool.findEntryId when
                    // a Facebook ad loads.
                    AdPool.getInstance().recycle(loadedTime);
                    adPreloader.setListener((AdPool.AdCallback) null);
                    adPreloader = null;
                }
                adLoader = null;

                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer = null;
                }

                if (bannerAd != null) {
                    bannerAd.setAdListener(null);
                    bannerAd.destroy();
                    bannerAd = null;
                }

                bannerContext = null;
                bannerContext = null;
            } catch (Exception ex) {

            }

            // Repeated outside the try so the pool entry is recycled even when an earlier teardown
            // step threw.
            AdPool.getInstance().recycle(loadedTime);
            destroyed = true;
        }
    }

    public AdHost getHost() {
        return host;
    }

    /**
     * Returns false only when canLoad refuses; otherwise returns true even if the request failed
     * and a retry was posted. forced resets adIndex so rotation restarts from the first network,
     * which the click handlers use for refresh. Each branch posts loadAd(false) when the
     * synchronous request returns false, moving on to the next type. With networks [home, native,
     * banner] and a failing Facebook request, the calls visit index 0, then 1, then 2, then get ""
     * and stop.
     */
    public boolean loadAd(boolean forced) {
        if (canLoad()) {
            if (forced)
                adIndex = -1;

            String adType = nextAdType();
            this.requestType = adType;
            // The Facebook layout is inflated lazily; if inflation fails, inflated stays false and
            // the next Facebook load tries again.
            if (adType.equals(AdConfig.homeKey)) {
                if (!inflated) {
                    inflateAdLayout();
                }
                if (!loadFbAd())
                    AsyncExecutor.postDelayed(0, new Runnable() {
                        @Override
                        public void run() {
                            loadAd(false);
                        }
                    });
            } else if (adType.equals(AdConfig.nativeKey)) {
                if (!nativeReady) {
                    initNativeAd();
                }
                if (!loadNative())
                    AsyncExecutor.postDelayed(0, new Runnable() {
                        @Override
                        public void run() {
                            loadAd(false);
                        }
                    });
            } else if (adType.equals(AdConfig.defaultNetwork)) {
                if (!bannerReady) {
                    initBannerAd();
                }
                if (!requestBannerAd())
                    AsyncExecutor.postDelayed(0, new Runnable() {
                        @Override
                        public void run() {
                            loadAd(false);
                        }
                    });
            } else if (!StringUtils.isNullOrEmpty(requestType)) {
                AsyncExecutor.postDelayed(0, new Runnable() {
                    @Override
                    public void run() {
                        loadAd(false);
                    }
                });
            }

            return true;
        }

        return false;
    }

    /**
     * With nothing requested or shown, any load is allowed. Otherwise the throttle is picked from
     * requestType or displayedType, checking native first, then Facebook, then banner: with
     * displayedType native, nativeInterval 60000 and the last native request 30000 ms ago, it
     * returns false. An unrecognised type returns false, and a destroyed controller or a placement
     * AdConfig says needs no request always returns false.
     */
    private boolean canLoad() {
        if (!destroyed && AdConfig.getInstance().needsRequest(placement)) {
            if (!TextUtils.isEmpty(requestType) || !TextUtils.isEmpty(displayedType)) {
                if (requestType.equals(AdConfig.nativeKey) || displayedType.equals(AdConfig.nativeKey)) {
                    return (bannerContext != null && !loading && System.currentTimeMillis() - lastRequestTime >= nativeInterval);
                } else if (requestType.equals(AdConfig.homeKey) || displayedType.equals(AdConfig.homeKey)) {
                    return (adContext != null && !loading && System.currentTimeMillis() - fbRequestTime >= fbInterval);
                } else if (requestType.equals(AdConfig.defaultNetwork) || displayedType.equals(AdConfig.defaultNetwork)) {
                    return (bannerContext != null && !loading && System.currentTimeMillis() - lastBannerRequestTime >= bannerInterval);
                }
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Index past the end yields "", which ends the rotation; the modulo only guards the lookup. A
     * disabled Facebook network is skipped once: with [home, native] and AdConfig disabled,
     * adIndex goes -1 to 0, sees home, moves to 1 and returns native.
     */
    private String nextAdType() {
        ++adIndex;
        if (adTypes.get(adIndex % adTypes.size()).equals(AdConfig.homeKey) && !AdConfig.isEnabled()) {
            ++adIndex;
        }
        return adIndex < adTypes.size() ? adTypes.get(adIndex % adTypes.size()) : "";
    }

    /**
     * Does nothing once destroyed or after a context has been cleared. An existing non-empty
     * adTypes list is kept; otherwise the placement's network list comes from AdConfig.
     */
    private void init() {
        if (!destroyed && adContext != null && bannerContext != null) {
            placement = host.getPlacement();
            if (adTypes == null || adTypes.isEmpty()) {
                adTypes = AdConfig.getInstance().getNetworks(placement);
            }
            preloadEnabled = host.isPreloadEnabled();
            tag = tag + "-" + placement;
            // The cast to InterceptingContext sits in a try so a failure there does not stop
            // construction.
            try {
                if (adContext != null) {
                    ((InterceptingContext) adContext).setSourceTag(placement);
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Inflates the host's layout with adContext; the layout root must be a LinearLayout and must
     * contain layout_ad_view_root, or the layout is treated as unusable.
     */
    private void inflateAdLayout() {
        if (!destroyed) {
            try {
                adContainer = host.getAdContainer();
                adView = (LinearLayout) ((LayoutInflater) adContext.getSystemService("layout_inflater")).inflate(host.getLayoutId(), null);
                adViewRoot = adView.findViewById(R.id.layout_ad_view_root);
                if (adViewRoot == null)
                    throw new AdLayoutException("must be declare layout_ad_view_root in ad xml");
                inflated = true;
            } catch (Exception ex) {
                if (AdLayoutException.class.isAssignableFrom(ex.getClass())) {
                    BitUtils.debugCrash();
                }
            }
        }
    }

    /**
     * Prefers an ad already waiting in AdPool for this placement and falls back to a fresh network
     * request.
     */
    private boolean loadFbAd() {
        if (destroyed)
            return false;

        // try a preloaded ad first
        if (!loadPreloaded())
            return requestFbAd();

        return true;
    }

    /**
     * Returns false when preloading is off, the pool has no Facebook entry for the placement,
     * acquisition returns null, or anything throws, letting loadFbAd fall back to requestFbAd. On
     * success it marks loading and stamps fbRequestTime like a real request, then replays the load
     * through showFbAd so a pooled ad follows the same listener path as a fresh one.
     */
    private boolean loadPreloaded() {
        try {
            boolean hasPreload = preloadEnabled && AdPool.getInstance().hasEntry(placement, AdConfig.homeKey);
            if (!hasPreload)
                return false;

            fbNativeAd = AdPool.getInstance().acquireAd(placement, false, true);
            final FacebookAdListener listener = new FacebookAdListener();
            if (fbNativeAd == null)
                return false;
            fbNativeAd.setAdListener(listener);
            fbRequestTime = System.currentTimeMillis();
            loading = true;
            // This caller passes true, so the posted task takes the onAdLoaded branch.
            final boolean success = true;
            try {
                showFbAd(fbNativeAd, listener, success);
            } catch (Exception ex) {

            }

        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    /**
     * Returns true both when the request is sent and when there is no unit id, because the
     * missing-id case posts its own failure handling; loadAd then adds no second retry.
     */
    private boolean requestFbAd() {
        if (destroyed)
            return false;

        String unitId = host.getAdUnitId(requestType);
        // no ad unit id: handle it as a failed load
        if (TextUtils.isEmpty(unitId)) {
            // Mirrors FacebookAdListener.onError: clears loading, rewinds fbRequestTime so the
            // next Facebook attempt is not throttled, reports whether this was the last type,
            // clears requestType and moves on.
            AsyncExecutor.postDelayed(0, new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        loading = false;
                        if (loadingBar != null)
                            loadingBar.setVisibility(View.GONE);

                        fbRequestTime = System.currentTimeMillis() - fbInterval;
                        host.onAdFinished(adIndex >= adTypes.size() - 1);
                        requestType = "";
                        loadAd(false);
                    }
                }
            });
        } else {
            try {
                // The listener is attached before loadAd so no callback is missed;
                // MediaCacheFlag.ALL asks the SDK to cache all media before reporting the load.
                fbNativeAd = new com.facebook.ads.NativeAd(adContext, unitId);
                FacebookAdListener listener = new FacebookAdListener();
                fbNativeAd.setAdListener(listener);
                fbNativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);
                fbRequestTime = System.currentTimeMillis();
                loading = true;
            } catch (Exception ex) {
                return false;
            }

            try {
                // fbTapped is reset for each new request and set again by the impression callback.
                fbTapped = false;
                if (host != null) {
                    host.onAdRequested(AdConfig.homeKey);
                }
            } catch (Exception ex) {

            }
        }

        return true;
    }

    /**
     * Posting defers the listener call until after loadPreloaded has returned and loadAd has
     * finished, and destroyed is rechecked when it runs. displayedType is copied before
     * onAdLoaded, which copies requestType again before clearing it.
     */
    private void showFbAd(final com.facebook.ads.NativeAd fbAd, final FacebookAdListener listener, final boolean success) {
        AsyncExecutor.postDelayed(0, new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    if (success) {
                        displayedType = requestType;
                        listener.onAdLoaded(fbAd);
                    } else {
                        listener.onError(fbAd, new com.facebook.ads.AdError(40, ""));
                    }
                    requestType = "";
                }
            }
        });
    }

    /**
     * Builds the banner AdView once, sized from the host's dp dimensions converted to pixels. The
     * unit id is read from the current requestType at creation only, and requestBannerAd later
     * checks the id stored on the view.
     */
    private void initBannerAd() {
        if (!destroyed && !bannerReady) {
            bannerContainer = host.getBannerContainer();
            bannerAd = new AdView(bannerContext);
            int width = ScreenUtil.dpToPx((float) host.getBannerWidth());
            int height = ScreenUtil.dpToPx((float) host.getBannerHeight());
            String unitId = host.getAdUnitId(requestType);
            AdSize size = new AdSize(width, height);
            bannerAd.setAdSize(size);
            bannerAd.setAdUnitId(unitId);
            AdListener listener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (!destroyed) {
                        // A banner load sets the same loaded, displayed and timing state as the
                        // other networks' load paths, then switches visibility to the banner
                        // container.
                        loadedTime = System.currentTimeMillis();
                        displayed = true;
                        loading = false;
                        displayTime = System.currentTimeMillis();
                        // requestType may already be empty if another path cleared it; in that
                        // case displayedType keeps its previous value.
                        if (!TextUtils.isEmpty(requestType)) {
                            displayedType = requestType;
                        }
                        requestType = "";
                        // also update layout visibility when the banner is loaded
                        updateVisibility(displayedType);
                        host.setAdState(AdConfig.defaultNetwork, false);
                        host.onAdReady();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (!destroyed) {
                        // last is true when the failing type sat at the final list index: with
                        // three networks, adIndex 2 gives true.
                        host.onAdFinished(adIndex >= adTypes.size() - 1);
                        displayedType = "";
                        loading = false;

                        // Rewinding lets the banner be requested again immediately once rotation
                        // returns to it.
                        lastBannerRequestTime = System.currentTimeMillis() - bannerInterval;
                        loadAd(false);
                    }
                }

                // Opening the banner counts as a click: the host is told, the banner throttle is
                // rewound, and with autoRefresh a forced reload restarts rotation from the first
                // network.
                @Override
                public void onAdOpened() {
                    if (!destroyed) {
                        host.onAdShown(displayedType);
                        lastBannerRequestTime = System.currentTimeMillis() - bannerInterval;

                        if (autoRefresh)
                            loadAd(true);

                        if (host != null && host.isFullScreen()) {
                        }
                    }
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }
            };
            bannerAd.setAdListener(listener);
            // The banner is centred in the host's container and replaces whatever the container
            // held.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            bannerContainer.removeAllViews();
            bannerContainer.addView(bannerAd, params);
            bannerReady = true;
        }
    }

    /**
     * Builds the unified native AdLoader once; if building throws, nativeReady stays false,
     * requestNativeAd returns false and loadAd moves to the next type.
     */
    private void initNativeAd() {
        if (!destroyed && !nativeReady) {
            try {

                bannerContainer = host.getBannerContainer();
                AdLoader.Builder builder = new AdLoader.Builder(bannerContext, host.getAdUnitId(requestType));
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        onNativeAdLoaded(unifiedNativeAd);
                    }
                });

                AdListener listener = new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        onNativeAdFailed(errorCode);
                    }

                    @Override
                    public void onAdOpened() {
                        onNativeAdClicked();
                    }

                    @Override
                    public void onAdLoaded() {
                        // This callback only records the time; the ad itself arrives through
                        // onUnifiedNativeAdLoaded.
                        nativeLoadTime = System.currentTimeMillis();
                    }
                };
                adLoader = builder.withAdListener(listener).build();
                nativeReady = true;
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The view is populated into bannerContainer first, then the container is handed to the host,
     * then the host is told the ad is ready, and only then is visibility switched to the banner
     * container. A null ad or a destroyed controller is ignored.
     */
    public void onNativeAdLoaded(UnifiedNativeAd ad) {
        if (ad != null && !destroyed) {
            displayedType = requestType;
            loading = false;
            displayed = true;
            displayTime = System.currentTimeMillis();
            // loadedTime is replaced with the current time only when it holds -1.
            if (loadedTime == -1) {
                loadedTime = System.currentTimeMillis();
            }
            populateNativeView(ad);

            showNativeAd();

            host.onAdReady();
            requestType = "";

            updateVisibility(displayedType);
            // The host is told whether the ad carries video so it can adjust its own state.
            boolean isVideo = ad.getVideoController() != null && ad.getVideoController().hasVideoContent();
            host.setAdState(AdConfig.nativeKey, isVideo);
        }
    }

    /**
     * Same recovery as the other networks: clear loading, rewind the native throttle, report
     * whether this was the last type, clear what is shown and try the next type.
     */
    private void onNativeAdFailed(int errorCode) {
        if (!destroyed) {
            loading = false;
            lastRequestTime = System.currentTimeMillis() - nativeInterval;

            host.onAdFinished(adIndex >= adTypes.size() - 1);

            displayedType = "";
            loadAd(false);
        }
    }

    /**
     * The pool release runs before the destroyed check, so it happens whenever a preloader is
     * held. The rest rewinds the native throttle, optionally restarts rotation and reports the
     * click.
     */
    public void onNativeAdClicked() {
        if (adPreloader != null) {
            AdPool.getInstance().release(loadedTime);
        }

        if (!destroyed) {
            lastRequestTime = System.currentTimeMillis() - nativeInterval;
            if (autoRefresh)
                loadAd(true);
            host.onAdShown(AdConfig.nativeKey);
        }
    }

    private boolean loadNative() {
        if (destroyed)
            return false;

        return requestNativeAd();
    }

    /**
     * Needs the loader from initNativeAd. The unit-id check uses the current requestType, while
     * the loader keeps the id it was built with.
     */
    private boolean requestNativeAd() {
        if (destroyed || !nativeReady)
            return false;

        if (TextUtils.isEmpty(host.getAdUnitId(requestType))) {
            // no ad unit id: handle it as a failed load
            AsyncExecutor.postDelayed(0, new Runnable() {
                @Override
                public void run() {
                    onNativeAdFailed(-1);
                }
            });
        } else {
            try {
                // Uses the application's shared request builder so every network request carries
                // the same settings.
                AdRequest.Builder builder = ApplicationEx.getInstance().newAdRequestBuilder();
                adLoader.loadAd(builder.build());
                lastRequestTime = System.currentTimeMillis();
                loading = true;
            } catch (Exception ex) {
                return false;
            }

            try {
                if (host != null) {
                    host.onAdRequested(AdConfig.nativeKey);
                }
            } catch (Exception ex) {

            }
        }

        return true;
    }

    /**
     * Expects initBannerAd to have created bannerAd; an empty unit id on it is handled like a load
     * failure, posted for later.
     */
    private boolean requestBannerAd() {
        if (destroyed)
            return false;

        if (TextUtils.isEmpty(bannerAd.getAdUnitId())) {
            AsyncExecutor.postDelayed(0, new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        host.onAdFinished(adIndex >= adTypes.size() - 1);
                        displayedType = "";
                        loading = false;

                        lastBannerRequestTime = System.currentTimeMillis() - bannerInterval;

                        loadAd(false);
                    }
                }
            });
        } else {
            AdRequest request = ApplicationEx.getInstance().newAdRequestBuilder().build();

            try {
                bannerAd.loadAd(request);
                lastBannerRequestTime = System.currentTimeMillis();
                loading = true;
            } catch (Exception ex) {
                return false;
            }

            try {
                if (host != null) {
                    host.onAdRequested(AdConfig.defaultNetwork);
                }
            } catch (Exception ex) {
            }
        }

        return true;
    }

    /**
     * Inflates the host's native layout, whose root must be a UnifiedNativeAdView containing
     * tv_title, tv_content, iv_icon, mv_content and tv_callToAction. Any missing view or failed
     * cast throws, the exception is swallowed, and bannerContainer keeps its previous content
     * while onNativeAdLoaded still reports the ad ready.
     */
    private void populateNativeView(final UnifiedNativeAd ad) {
        try {
            if (!destroyed) {
                final UnifiedNativeAdView nativeView = (UnifiedNativeAdView) LayoutInflater.from(bannerContext).inflate(host.getNativeLayoutId(), null);
                TextView tvTitle = (TextView) nativeView.findViewById(R.id.tv_title),
                        tvContent = (TextView) nativeView.findViewById(R.id.tv_content);
                ImageView ivIcon = (ImageView) nativeView.findViewById(R.id.iv_icon);
                MediaView mediaView = (MediaView) nativeView.findViewById(R.id.mv_content);

                nativeView.setMediaView(mediaView);
                // Images the SDK adds inside the media view are stretched with FIT_XY to fill it.
                mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof ImageView) {
                            ImageView imageView = (ImageView) child;
                            imageView.setAdjustViewBounds(true);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {

                    }
                });

                // The ad badge is optional in the layout and shown only if present.
                if (nativeView.findViewById(R.id.iv_ad_flag) != null) {
                    nativeView.findViewById(R.id.iv_ad_flag).setVisibility(View.VISIBLE);
                }

                // The asset views are registered with the native view before setNativeAd so the
                // SDK can attach clicks and tracking to them.
                nativeView.setHeadlineView(nativeView.findViewById(R.id.tv_title));
                nativeView.setIconView(nativeView.findViewById(R.id.iv_icon));
                nativeView.setBodyView(nativeView.findViewById(R.id.tv_content));
                nativeView.setCallToActionView(nativeView.findViewById(R.id.tv_callToAction));

                tvTitle.setText(ad.getHeadline());
                tvContent.setText(ad.getBody());
                // After one second the body text is selected, which is what makes a TextView with
                // marquee ellipsizing start scrolling; the view is looked up again in case the
                // layout changed.
                AsyncExecutor.postDelayed(1000, new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            TextView v = (TextView) nativeView.findViewById(R.id.tv_content);
                            if (v != null) {
                                v.setSelected(true);
                            }
                        }
                    }
                });
                // A missing icon hides the icon view only when the host asks for it; otherwise the
                // view stays, empty.
                NativeAd.Image icon = ad.getIcon();
                if (icon == null) {
                    if (host.isIconHidden()) {
                        ivIcon.setVisibility(View.GONE);
                    }
                } else {
                    ivIcon.setImageDrawable(icon.getDrawable());
                }
                if (host.hasCallToAction()) {
                    ((TextView) nativeView.findViewById(R.id.tv_callToAction)).setText(ad.getCallToAction());
                    nativeView.findViewById(R.id.tv_callToAction).setVisibility(View.VISIBLE);
                } else {
                    nativeView.findViewById(R.id.tv_callToAction).setVisibility(View.GONE);
                }

                nativeView.setNativeAd(ad);
                bannerContainer.removeAllViews();
                bannerContainer.addView(nativeView);
            }
        } catch (Exception ex) {
        }
    }

    public void showNativeAd() {
        if (!destroyed) {
            if (bannerContainer != null) {
                try {
                    host.attachBanner(bannerContainer);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Fills the inflated Facebook layout, chooses which views are clickable from the host's bit
     * flags, sizes the media view from the cover image on phones, and registers the views with the
     * ad before placing the layout in adContainer.
     */
    private void populateFbView(com.facebook.ads.NativeAd fbAd, final View root) {
        if (!destroyed) {
            ImageView nativeAdIcon = (ImageView) root.findViewById(R.id.nativeAdIcon);
            TextView nativeAdTitle = (TextView) root.findViewById(R.id.nativeAdTitle);
            TextView nativeAdBody = (TextView) root.findViewById(R.id.nativeAdBody);
            com.facebook.ads.MediaView nativeAdMedia = (com.facebook.ads.MediaView) root.findViewById(R.id.nativeAdMedia);
            View nativeAdCallToAction = root.findViewById(R.id.nativeAdCallToAction);
            final FrameLayout imageLayout = (FrameLayout) root.findViewById(R.id.layout_fb_image);

            // bit flags from the host selecting which parts of the ad are clickable
            int adClickFlag = host.getAdFlags();

            // Flags map 1 to the icon, 2 the title, 4 the body, 8 the media and image frame, 16
            // the call to action; a value of 18 makes only the title and call to action clickable.
            ArrayList<View> clickViews = new ArrayList<>();
            if (BitUtils.hasFlag(adClickFlag, 1)) {
                clickViews.add(nativeAdIcon);
            }
            if (BitUtils.hasFlag(adClickFlag, 2)) {
                clickViews.add(nativeAdTitle);
            }
            if (BitUtils.hasFlag(adClickFlag, 4)) {
                clickViews.add(nativeAdBody);
            }
            if (BitUtils.hasFlag(adClickFlag, 8)) {
                clickViews.add(nativeAdMedia);
                clickViews.add(imageLayout);
            }
            if (BitUtils.hasFlag(adClickFlag, 16)) {
                clickViews.add(nativeAdCallToAction);
            }
            // Flag 32 sends taps on the ll_adview view to this controller's onClick instead of the
            // SDK.
            if (BitUtils.hasFlag(adClickFlag, 32)) {
                root.findViewById(R.id.ll_adview).setOnClickListener(this);
            }

            if (host.hasCallToAction()) {
                nativeAdCallToAction.setVisibility(View.VISIBLE);
            } else {
                nativeAdCallToAction.setVisibility(View.GONE);
            }
            if (nativeAdCallToAction instanceof Button) {
                ((Button) nativeAdCallToAction).setText(fbAd.getAdCallToAction());
            }

            nativeAdTitle.setText(fbAd.getAdHeadline());
            nativeAdBody.setText(fbAd.getAdBodyText());
            AsyncExecutor.postDelayed(1000, new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        TextView v = (TextView) root.findViewById(R.id.nativeAdBody);
                        if (v != null) {
                            v.setSelected(true);
                        }
                    }
                }
            });
            host.getAdIcon();
            fbAd.getAdIcon();

            // The cover image size supplies the aspect ratio used to size the media view.
            NativeAdBase.Image size = fbAd.getAdCoverImage();

            int coverWidth = size.getWidth();
            int coverHeight = size.getHeight();

            Display display = ((WindowManager) adContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);

            int paddingLeft = adViewRoot.getPaddingLeft();
            int paddingRight = adViewRoot.getPaddingRight();
            int margin = host.getPadding();

            // Phones only; tablets keep the layout's own media size. With a 1080x1920 screen, no
            // root padding and a 40 px margin, w is 1040; a 1200x628 cover gives 544, under the
            // 640 cap, minus 2 dp (6 px at density 3) leaves 538. A zero cover width with a
            // non-zero height makes the quotient infinite, the int cast yields Integer.MAX_VALUE
            // and the one-third cap applies.
            if (!host.isTablet()) {
                int w = dm.widthPixels - paddingLeft - paddingRight - margin;
                contentHeight = Math.min((int) ((double) w / coverWidth * coverHeight), dm.heightPixels / 3) - ScreenUtil.dpToPx(2);
                nativeAdMedia.setLayoutParams(new FrameLayout.LayoutParams(w, contentHeight));
            }
            // Registration must come after the views are filled and sized, because the SDK tracks
            // clicks and impressions on the registered views.
            fbAd.registerViewForInteraction(root, nativeAdMedia, nativeAdIcon, clickViews);

            // The AdChoices badge is built once, 24 dp square, with the ad current at that time,
            // placed in layout_fb_image with the host's gravity, and is not rebuilt for later ads.
            if (adChoicesView == null) {
                adChoicesView = new com.facebook.ads.AdChoicesView(adContext, fbAd, true);
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ScreenUtil.dpToPx(24), ScreenUtil.dpToPx(24));
                p.gravity = host.getGravity();
                imageLayout.addView(adChoicesView, p);
            }
            // The ad layout replaces adContainer's contents at screen width minus the host margin.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dm.widthPixels - margin, ViewGroup.LayoutParams.WRAP_CONTENT);
            adContainer.removeAllViews();
            adContainer.addView(root, params);
        }
    }

    /**
     * Shows only the views for the given type: homeKey shows the Facebook layout, nativeKey or
     * defaultNetwork show the banner container and placeholder, and any other value, including "",
     * hides all of them.
     */
    private void updateVisibility(String adType) {
        if (adView != null) {
            adView.setVisibility(AdConfig.homeKey.equals(adType) ? View.VISIBLE : View.GONE);
        }

        if (bannerContainer != null) {
            bannerContainer.setVisibility(AdConfig.nativeKey.equals(adType) || AdConfig.defaultNetwork.equals(adType) ? View.VISIBLE : View.GONE);
        }

        if (placeholderLayout != null) {
            placeholderLayout.setVisibility(AdConfig.nativeKey.equals(adType) ||
                    AdConfig.defaultNetwork.equals(adType) ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Handles only ll_adview; the host notification is posted and destroyed is rechecked when it
     * runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_adview:
                if (host != null) {
                    AsyncExecutor.postDelayed(0, new Runnable() {
                        @Override
                        public void run() {
                            if (!destroyed) {
                                host.onAdClicked(displayedType);
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * One instance is created per Facebook request or pooled ad; its methods drive display, click
     * handling and failure recovery for that ad.
     */
    private class FacebookAdListener implements NativeAdListener {
        @Override
        public void onMediaDownloaded(com.facebook.ads.Ad ad) {
        }

        /**
         * Fires when the SDK logs an impression: marks fbTapped, tells the host the ad is ready,
         * posts the click-shield countdown over the host's ad container and logs an analytics
         * event tagged with the placement.
         */
        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {
            if (host != null) {
                fbTapped = true;
                nativeLoadTime = System.currentTimeMillis();
                host.onAdReady();
                AsyncExecutor.postDelayed(0, new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            startClickCountdown(host.getAdContainer());
                        }
                    }
                });
                FlurryTracker.logEventWithValue("xyzzz_s", placement);
            }
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            try {
                // Callbacks from any ad other than the current fbNativeAd are ignored, so a
                // superseded request cannot overwrite the display.
                if (fbNativeAd != null && fbNativeAd == ad) {
                    try {
                        if (!destroyed) {
                            if (loadingBar != null)
                                loadingBar.setVisibility(View.GONE);

                            displayedType = requestType;
                            loading = false;
                            fbLoaded = true;
                            // A pooled ad keeps its pool entry id in loadedTime; a freshly loaded
                            // ad gets -1 here and is given the current time instead, and that
                            // value is later passed to release and recycle.
                            loadedTime = AdPool.getInstance().findEntryId(fbNativeAd);
                            if (loadedTime == -1) {
                                loadedTime = System.currentTimeMillis();
                            }
                            if (trackImpressions) {
                                impressionTimes.put((com.facebook.ads.NativeAd) ad, loadedTime);
                            }

                            // adContainer is only set by inflateAdLayout; without it the ad is
                            // marked loaded but never drawn. unregisterView clears any earlier
                            // registration, which a pooled ad may carry, before populateFbView
                            // registers it again.
                            if (adContainer != null) {
                                adContainer.setVisibility(View.VISIBLE);
                                fbNativeAd.unregisterView();
                                populateFbView(fbNativeAd, adView);
                                host.attachAdView(adView);
                                displayTime = System.currentTimeMillis();
                                displayed = true;
                                updateVisibility(displayedType);
                            }
                            // The host's countdown for Facebook ads sets how long
                            // startClickCountdown keeps its click shield up after the next
                            // impression.
                            countdownMillis = host.getCountdown(AdConfig.homeKey);
                            host.setAdState(AdConfig.homeKey, false);
                            requestType = "";
                        }
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception ex) {

            }
        }

        /**
         * On a click, the pool entry is released when preloading is on, the Facebook throttle is
         * rewound, and with autoRefresh rotation restarts from the first network. An overlay is
         * then shown for the host's Facebook interval, the host is told and an analytics event is
         * logged.
         */
        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {
            if (trackImpressions)
                impressionTimes.remove(ad);
            if (!destroyed) {
                if (host.isPreloadEnabled()) {
                    AdPool.getInstance().release(loadedTime);
                }
                fbRequestTime = System.currentTimeMillis() - fbInterval;
                if (autoRefresh)
                    loadAd(true);
                if (host != null && host.isFullScreen()) {
                }
                OverlayWindow.getInstance().showForDuration(host.getInterval(AdConfig.homeKey));
                host.onAdShown(AdConfig.homeKey);
                FlurryTracker.logEventWithValue("xyzzz_c", placement);
            }
        }

        /**
         * The same recovery as a missing unit id: clear loading and the progress bar, rewind
         * fbRequestTime, report whether this was the last type, clear requestType and try the next
         * network.
         */
        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
            try {
                if (!destroyed) {
                    loading = false;
                    if (loadingBar != null)
                        loadingBar.setVisibility(View.GONE);

                    fbRequestTime = System.currentTimeMillis() - fbInterval;
                    host.onAdFinished(adIndex >= adTypes.size() - 1);
                    requestType = "";
                    loadAd(false);
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * With a non-zero countdown, adds an empty LinearLayout the size of the container and pulls it
     * up by the container's height through a negative top margin so it lies over the ad; its click
     * listener takes taps, setting clicked, until the timer ends and removes it. A 3000 ms
     * countdown keeps it for three seconds; the 100 ms ticks do nothing. The size is read at call
     * time, so an unmeasured container gives a zero-size layer.
     */
    private void startClickCountdown(final LinearLayout container) {
        if (countdownMillis != 0) {
            final LinearLayout clickZone = new LinearLayout(adContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(container.getWidth(), container.getHeight());
            layoutParams.topMargin = -container.getHeight();
            clickZone.setLayoutParams(layoutParams);
            container.addView(clickZone);
            new CountDownTimer(countdownMillis, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (!destroyed) {
                        container.removeView(clickZone);
                        clicked = false;
                    }
                }
            }.start();

            clickZone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked = true;
                }
            });
        }
    }

    /**
     * Supplies the containers, layouts, unit ids and timings the controller needs and receives its
     * lifecycle callbacks; each network key passed in is one of AdConfig.homeKey, nativeKey or
     * defaultNetwork.
     */
    public interface AdHost {

        FrameLayout getBannerContainer();

        LinearLayout getAdContainer();

        boolean isIconHidden();

        boolean hasCallToAction();

        ImageView getAdIcon();

        String getPlacement();

        boolean isPreloadEnabled();

        int getPadding();

        boolean isTablet();

        /**
         * Called once a request has actually been sent, not for the missing-unit-id path.
         */
        void onAdRequested(String adType);

        void onAdReady();

        void onAdShown(String adType);

        void onAdClicked(String adType);

        /**
         * last is true when the failing network was at the final index of the rotation list, so no
         * further type will be tried.
         */
        void onAdFinished(boolean last);

        void attachAdView(LinearLayout container);

        void attachBanner(FrameLayout container);

        String getAdUnitId(String adType);

        /**
         * Used as the duration passed to OverlayWindow after a Facebook ad click.
         */
        long getInterval(String adType);

        /**
         * Milliseconds for the click shield added after a Facebook impression; zero disables it.
         */
        long getCountdown(String adType);

        int getLayoutId();

        int getNativeLayoutId();

        /**
         * Bit flags read by populateFbView: 1 icon, 2 title, 4 body, 8 media, 16 call to action,
         * 32 whole-view click to this controller.
         */
        int getAdFlags();

        boolean isFullScreen();

        /**
         * Banner dimensions are in dp; initBannerAd converts them to pixels.
         */
        int getBannerWidth();

        int getBannerHeight();

        /**
         * Receives the network that just loaded and whether its content is video; only the native
         * path can pass true.
         */
        void setAdState(String adIntent, boolean isVideo);

        /**
         * Gravity for the AdChoices badge inside layout_fb_image.
         */
        int getGravity();
    }
}
