/*
 * Maps ad placement names to ordered lists of ad network names. Each name is a public static
 * string from AppUtils2.decrypt, set at class load. A single lazily built instance copies those
 * names into its maps when constructed, so reassigning a static name after getInstance first runs
 * does not change the lookups. getNetworks prefers a non-empty server list and otherwise walks the
 * local maps, ending at the default list.
 */
package com.security.antivirus.scan.analytics;

import com.security.antivirus.scan.manager.ServerConfigManager;
import com.security.antivirus.scan.util.AppUtils2;
import com.security.antivirus.scan.util.ListUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class contains ad networks and placement specific information.
 */
public class AdConfig {

    public static String homeKey = AppUtils2.decrypt("");
    public static String bannerKey = AppUtils2.decrypt("");
    public static String interstitialKey = AppUtils2.decrypt("");
    public static String nativeKey = AppUtils2.decrypt("");
    public static String defaultNetwork = AppUtils2.decrypt("");
    public static String fallbackNetwork = AppUtils2.decrypt("");
    public static String activeNetwork = AppUtils2.decrypt("");
    public static String startPlacement = AppUtils2.decrypt("");
    public static String splashPlacement = AppUtils2.decrypt("");
    public static String exitPlacement = AppUtils2.decrypt("");
    public static String resumePlacement = AppUtils2.decrypt("");
    public static String pausePlacement = AppUtils2.decrypt("");
    public static String menuPlacement = AppUtils2.decrypt("");
    public static String listPlacement = AppUtils2.decrypt("");
    public static String detailPlacement = AppUtils2.decrypt("");
    public static String resultPlacement = AppUtils2.decrypt("");
    public static String mainPlacement = AppUtils2.decrypt("");
    public static String scanPlacement = AppUtils2.decrypt("");
    public static String cleanPlacement = AppUtils2.decrypt("");
    /**
     * Takes mainPlacement's value at class load, since static initializers run in textual order;
     * assigning mainPlacement later leaves this unchanged, as with defaultExitPlacement below.
     */
    public static String defaultPlacement = mainPlacement;
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile AdConfig instance = null;
    /**
     * When true, getNetworks skips the main placement map and answers from the fallback, reward or
     * default lists.
     */
    public static boolean adsDisabled = false;
    public static String rewardPlacement = AppUtils2.decrypt("");
    public static String boostPlacement = AppUtils2.decrypt("");
    public static String rewardNetwork = AppUtils2.decrypt("");
    public static String videoPlacement = AppUtils2.decrypt("");
    public static String gamePlacement = AppUtils2.decrypt("");
    public static String widgetPlacement = AppUtils2.decrypt("");
    public static String exitAdPlacement = AppUtils2.decrypt("");
    public static String defaultExitPlacement = exitAdPlacement;

    public static String toolPlacement = AppUtils2.decrypt("");
    public static String notifyPlacement = AppUtils2.decrypt("");
    public static String shortcutPlacement = AppUtils2.decrypt("");
    public static String weeklyPlacement = AppUtils2.decrypt("");
    public static String dailyPlacement = AppUtils2.decrypt("");
    public static String hourlyPlacement = AppUtils2.decrypt("");
    public static String cachePlacement = AppUtils2.decrypt("");
    
    public static String cleanupPlacement = AppUtils2.decrypt("");
    public static String junkPlacement = AppUtils2.decrypt("");
    public static String virusPlacement = AppUtils2.decrypt("");
    public static String malwarePlacement = AppUtils2.decrypt("");
    public static String privacyPlacement = AppUtils2.decrypt("");
    
    public static String rewardKeyPlacement = AppUtils2.decrypt("");
    public static String fallbackPlacement = AppUtils2.decrypt("");

    public static String AUTO_BOOST_REWARD_SLOT = AppUtils2.decrypt("");
    public static String AUTO_BOOST_AD_SLOT = AppUtils2.decrypt("");
    public static String BATTERY_RESULT_NATIVE = AppUtils2.decrypt("");
    public static String BATTERY_RESULT_INTERSTITIAL = AppUtils2.decrypt("");
    public static String coolerResultPlacement = AppUtils2.decrypt("");
    public static String coolerNativePlacement = AppUtils2.decrypt("");
    public static String resultAdSlot = AppUtils2.decrypt("");
    public static String resultExtraAdSlot = AppUtils2.decrypt("");

    /**
     * Instance field initializers run in declaration order, so these lists exist before the maps
     * below clone them; moving them after the maps would make clone() run on null.
     */
    private ArrayList<String> defaultNetworks = new ArrayList<String>() {{
        add(defaultNetwork);
    }};

    private ArrayList<String> fallbackNetworks = new ArrayList<String>() {{
        add(fallbackNetwork);
    }};

    private ArrayList<String> rewardNetworks = new ArrayList<String>() {{
        add("admob_reward");
    }};

    /**
     * Most placements get their own shallow clone of defaultNetworks, so editing one list leaves
     * the others intact; a few name one network, e.g. startPlacement maps to [homeKey]. Equal keys
     * collapse into one entry, and the last put wins.
     */
    private Map<String, List<String>> placementNetworks = new HashMap<String, List<String>>() {{
            put(startPlacement, new ArrayList<>(Arrays.asList(homeKey)));
            put(splashPlacement, (ArrayList<String>)defaultNetworks.clone());
            put(exitPlacement, (ArrayList<String>)defaultNetworks.clone());
            put(resumePlacement, (ArrayList<String>)defaultNetworks.clone());
            put(pausePlacement, (ArrayList<String>)defaultNetworks.clone());
            put(menuPlacement, (ArrayList<String>)defaultNetworks.clone());
            put(listPlacement, (ArrayList<String>)defaultNetworks.clone());
            put(detailPlacement, (ArrayList<String>)defaultNetworks.clone());
            put(resultPlacement, (ArrayList<String>)defaultNetworks.clone());
            put(scanPlacement, (ArrayList<String>)defaultNetworks.clone());
            put(cleanPlacement, new ArrayList<>(Arrays.asList(defaultNetwork)));
            put(mainPlacement, (ArrayList<String>)defaultNetworks.clone());
            put(virusPlacement, new ArrayList<>(Arrays.asList(defaultNetwork)));
            put(malwarePlacement, new ArrayList<>(Arrays.asList(nativeKey)));
            put(defaultPlacement, (ArrayList<String>)defaultNetworks.clone());
            put(privacyPlacement, (ArrayList<String>)defaultNetworks.clone());
        }
    };

    /**
     * The constructor merges these entries into placementNetworks, and getNetworks also checks
     * them on their own when adsDisabled blocks the main map.
     */
    private Map<String, List<String>> fallbackPlacements = new HashMap<String, List<String>>() {{
            put(rewardPlacement, (ArrayList<String>)fallbackNetworks.clone());
            put(boostPlacement, (ArrayList<String>)fallbackNetworks.clone());
            put(rewardNetwork, (ArrayList<String>)fallbackNetworks.clone());
            put(videoPlacement, (ArrayList<String>)fallbackNetworks.clone());
            put(gamePlacement, (ArrayList<String>)fallbackNetworks.clone());
            put(widgetPlacement, (ArrayList<String>)fallbackNetworks.clone());
            put(exitAdPlacement, (ArrayList<String>)fallbackNetworks.clone());
            put(fallbackPlacement, (ArrayList<String>)fallbackNetworks.clone());
        }
    };

    private Map<String, List<String>> rewardPlacements = new HashMap<String, List<String>>() {{
            put(rewardKeyPlacement, new ArrayList<>(Arrays.asList("admob_reward")));
        }
    };

    private ArrayList<String> activeNetworks = new ArrayList<String>() {{
        add(activeNetwork);
    }};

    /**
     * Runs after the field initializers; putAll replaces any main entry whose key equals a
     * fallback key.
     */
    private AdConfig() {
        placementNetworks.putAll(fallbackPlacements);
    }

    /**
     * The unlocked check keeps later calls lock-free; the second check stops two threads that both
     * saw null from building two instances.
     */
    public static AdConfig getInstance() {
        if (instance == null) {
            synchronized (AdConfig.class) {
                if (instance == null) {
                    instance = new AdConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true regardless of adsDisabled.
     */
    public static boolean isEnabled(){
        return true;
    }

    /**
     * Returns false only when the placement is mapped and its first network equals activeNetwork,
     * e.g. [activeNetwork, x] gives false, while [x] or no entry gives true.
     */
    public boolean needsRequest(String placement){
        synchronized (placementNetworks) {
            if (!placementNetworks.containsKey(placement) || !placementNetworks.get(placement).get(0).equals(activeNetwork))
                return true;
        }

        return false;
    }

    public List<String> getNetworks(String placement){
        // A non-empty server list wins and is returned without consulting any local map.
        List<String> networks = ServerConfigManager.getBucketedList(placement);
        if(networks == null || networks.size() <= 0) {
            synchronized (placementNetworks) {
                // Branch order sets precedence: the main map (which holds the merged fallback
                // entries) unless ads are disabled, then fallback, reward, and finally default.
                // With adsDisabled true, a fallback placement gets a fresh clone of
                // fallbackNetworks. The clones let the caller edit the returned list without
                // touching the stored templates.
                if (!adsDisabled && placementNetworks.containsKey(placement))
                    networks = ListUtils.copyList(placementNetworks.get(placement));
                else if (fallbackPlacements.containsKey(placement))
                    networks = (List<String>) fallbackNetworks.clone();
                else if (rewardPlacements.containsKey(placement))
                    networks = (List<String>) rewardNetworks.clone();
                else
                    /**
                     * If a call is made to an unknown placement, show the default network.
                     */
                    networks = (List<String>) defaultNetworks.clone();
            }
        }
        return networks;
    }
}
