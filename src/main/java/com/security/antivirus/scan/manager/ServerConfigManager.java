/*
 * Holds server configuration parsed from a JSON object, storing each top-level value as a string
 * under the encrypt()ed form of its key. getValue converts those strings on demand to Integer,
 * Long, Boolean, String, Float or List; without a server value it falls back to the ScanConfig
 * default, then to a zero-like value. The constructor parses the last known data from
 * ServerParamManager or a preferences copy, and updateConfig later reparses fresh data and stamps
 * the update time. Each parse of valid JSON rebuilds the prefixed-key list and the long-value map,
 * then posts a ServerConfigChangedEvent on EventBus.
 */
package com.security.antivirus.scan.manager;

import static com.security.antivirus.scan.util.AppUtils2.decrypt;
import static com.security.antivirus.scan.util.AppUtils2.encrypt;

import android.text.TextUtils;

import com.common.sdk.base.manager.AnalyticsManager;
import com.common.sdk.base.manager.ServerParamManager;
import com.security.antivirus.scan.analytics.ScanConfig;
import com.security.antivirus.scan.event.ServerConfigChangedEvent;
import com.security.antivirus.scan.log.LogUtil;
import com.security.antivirus.scan.util.BitUtils;
import com.security.antivirus.scan.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerConfigManager {
    private static String configTag = "-server-config-";
    /**
     * Prefixes and formats are decrypted once at class load. Getters join them with caller names
     * and encrypt the result to reach the stored keys.
     */
    public static String configKeyPrefix = decrypt("");
    private static ServerConfigManager instance = null;
    private static String intKeyPrefix = decrypt("");
    private static String listKeyFormat = decrypt("");
    private static String longKeyFormat = decrypt("");
    private static String altLongKeyFormat = decrypt("");
    private static String longKeyPrefix = decrypt("");
    /**
     * Encrypted keys from the latest parse whose raw key starts with configKeyPrefix; the list is
     * replaced wholesale under its own lock.
     */
    private static ArrayList<String> listKeys = new ArrayList();
    private static Map<String, Long> longValues = new HashMap();
    /**
     * Holds each supported type's ScanConfig default map, which getValue consults when the server
     * sent nothing for a key.
     */
    private static final Map<Class, Map> typeMaps = new HashMap<Class, Map>() {
        {
            super.put(Integer.class, ScanConfig.intValues);
            super.put(Long.class, ScanConfig.longValues);
            super.put(String.class, ScanConfig.stringValues);
            super.put(Boolean.class, ScanConfig.booleanValues);
            super.put(List.class, ScanConfig.listValues);
            super.put(Float.class, ScanConfig.floatValues);
        }
    };
    /**
     * Raw server values as strings, keyed by encrypt(original JSON key). Nothing in this class
     * removes entries, so a key missing from a later config keeps its earlier value.
     */
    private static Map<String, String> stringValues = new HashMap();
    private static String stringKeyPrefix = decrypt("");

    /**
     * One ad rule parsed from a "##"-separated string: id, placement and configured load, show and
     * click counts.
     */
    public static class AdStrategyItem {
        public String adId;
        public String placement;
        public int loadCount;
        public int showCount;
        public int clickCount;

        /**
         * Null or empty input gives an empty list, and entries that parse rejects are dropped, so
         * the result can be shorter than the input.
         */
        public static List<AdStrategyItem> parseList(List<String> dataStringList) {
            List<AdStrategyItem> list = new ArrayList<>();
            if (dataStringList != null && dataStringList.size() > 0) {
                for (String dataString : dataStringList) {
                    AdStrategyItem item = parse(dataString);
                    if (item != null) {
                        list.add(item);
                    }
                }
            }
            return list;
        }

        /**
         * Format is id##placement##load##show##click: "x##home##3##2##1" gives adId x, placement
         * home and counts 3, 2 and 1. Missing fields, non-numeric counts or null input throw
         * inside the try and yield null; extra fields are ignored.
         */
        public static AdStrategyItem parse(String dataString) {
            try {
                String[] sa = dataString.split("##");
                AdStrategyItem result = new AdStrategyItem();
                result.adId = sa[0];
                result.placement = sa[1];
                result.loadCount = Integer.valueOf(sa[2]);
                result.showCount = Integer.valueOf(sa[3]);
                result.clickCount = Integer.valueOf(sa[4]);
                return result;
            } catch (Exception ex) {
            }
            return null;
        }

        @Override
        public String toString() {
            // Pairs each configured count with the count stored in preferences under the
            // ActionTracker prefix plus placement, e.g. "load:3-1".
            return "[" + this.adId + ", " + this.placement + ", " + "load:" + this.loadCount + "-" + PrefsManager.getInt(ActionTracker.loadPrefix + this.placement, 0) + ", " + "show:" + this.showCount + "-" + PrefsManager.getInt(ActionTracker.showPrefix + this.placement, 0) + ", " + "click:" + this.clickCount + "-" + PrefsManager.getInt(ActionTracker.clickPrefix + this.placement, 0) + "]";
        }
    }

    public static ServerConfigManager getInstance() {
        if (instance == null) {
            synchronized (ServerConfigManager.class) {
                instance = new ServerConfigManager();
            }
        }
        return instance;
    }

    /**
     * True once updateConfig has stamped an update time, or whenever the param string is currently
     * non-empty.
     */
    public boolean hasValidConfigData() {
        boolean valid = false;
        boolean updatedBefore = PrefsManager.getLong("config_update_last_time", 0l) != 0;
        boolean paramNotEmpty = !StringUtils.isNullOrEmpty(ServerParamManager.getInstance().getParamString());
        LogUtil.logDebug("flurry", "hasValidConfigData: " + updatedBefore + "----" + paramNotEmpty);
        if (updatedBefore || paramNotEmpty) {
            valid = true;
        }
        return valid;
    }

    private ServerConfigManager() {
        loadCachedConfig();
    }

    /**
     * Prefers the live param string and falls back to the stored preference copy; if both are
     * empty, nothing is parsed and every getter returns its defaults. cacheLoad=true keeps server
     * time from being recorded.
     */
    private void loadCachedConfig() {
        String configData = ServerParamManager.getInstance().getParamString();
        if (StringUtils.isNullOrEmpty(configData)) {
            configData = PrefsManager.getString("pref_key_server_config", "");
        }
        if (!StringUtils.isNullOrEmpty(configData)) {
            parseConfig(configData, true);
        }
    }

    /**
     * Empty param data changes nothing. Otherwise the update time is stamped even when parseConfig
     * rejected the JSON, because it swallows that error.
     */
    public void updateConfig() {
        String configData = ServerParamManager.getInstance().getParamString();
        if (!StringUtils.isNullOrEmpty(configData)) {
            parseConfig(configData, false);
            PrefsManager.putLong("config_update_last_time", Long.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Malformed JSON throws in the JSONObject constructor, so no value, key list or event changes.
     * Server time is read before values are stored and is recorded only for live updates; the
     * event is posted for cached and live loads alike.
     */
    private void parseConfig(String configData, boolean cacheLoad) {
        try {
            JSONObject json = new JSONObject(configData);
            long lastServerTime = AnalyticsManager.getLastServerTime();
            parseJsonConfig(json);
            if (!cacheLoad) {
                recordServerTime(lastServerTime);
                onConfigUpdated();
            }
            EventBus.getDefault().post(new ServerConfigChangedEvent());
        } catch (JSONException e) {
        }
    }

    /**
     * The last server time is overwritten on every update. The install time is written only while
     * it is still 0, so it keeps the first value seen.
     */
    private void recordServerTime(long lastServerTime) {
        PrefsManager.putLong("last_server_time", Long.valueOf(lastServerTime));
        long installServerTime = PrefsManager.getLong("first_install_server_time", 0);
        if (0 == installServerTime) {
            PrefsManager.putLong("first_install_server_time", Long.valueOf(lastServerTime));
        }
    }

    private void onConfigUpdated() {
    }

    /**
     * Stores every key, not just prefixed ones, locking stringValues once per key. getString gives
     * non-string values such as arrays in text form, which getValue later parses back. The prefix
     * test uses the raw key, while the saved key is encrypted.
     */
    private static void parseJsonConfig(JSONObject json) {
        if (json != null) {
            List<String> latestKeys = new ArrayList();
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                synchronized (stringValues) {
                    try {
                        String lookupKey = encrypt(key);
                        stringValues.put(lookupKey, json.getString(key));
                        if (key.startsWith(configKeyPrefix)) {
                            latestKeys.add(lookupKey);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Swapping the contents under the lock keeps getServerKeys from seeing a half-built
            // list.
            synchronized (listKeys) {
                listKeys.clear();
                listKeys.addAll(latestKeys);
            }
            rebuildLongValues();
        }
    }

    /**
     * The lookup key is encrypt(intKeyPrefix + "##" + key), which matches a JSON key written as
     * that prefix, "##" and the name. A missing key or a non-numeric value returns defaultVal.
     */
    public static int getIntValue(String key, int defaultVal) {
        int result = defaultVal;
        String fullKey = encrypt(intKeyPrefix + "##" + key);
        if (stringValues.containsKey(fullKey)) {
            try {
                result = Integer.valueOf((String) stringValues.get(fullKey)).intValue();
            } catch (Throwable th) {
            }
        }
        return result;
    }

    /**
     * Each list entry is "name-number": "foo-250" maps encrypt("foo") to 250, and "a-7-9" maps
     * encrypt("a") to 7. Entries without a dash or with a non-numeric second part are skipped. The
     * map is cleared first, so names dropped from the config disappear.
     */
    private static void rebuildLongValues() {
        synchronized (longValues) {
            List<String> valueStrings = getValue("", List.class);
            valueStrings.addAll((List) getValue("", List.class));
            longValues.clear();
            for (String valueString : valueStrings) {
                try {
                    String[] parts = valueString.split("-");
                    long value = Long.valueOf(parts[1]).longValue();
                    longValues.put(encrypt(parts[0]), Long.valueOf(value));
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Starts from a getValue default, then uses the longValues entry at encrypt(longKeyFormat
     * filled with sdkPackage and subkey) if one exists.
     */
    public static long getLongValue(String sdkPackage, String subkey) {
        long result = getValue("", Long.class).longValue();
        synchronized (longValues) {
            String fullKey = encrypt(String.format(longKeyFormat, new Object[]{sdkPackage, subkey}));
            if (longValues.containsKey(fullKey)) {
                result = longValues.get(fullKey).longValue();
            }
        }
        return result;
    }

    /**
     * Same lookup as getLongValue, but keyed through altLongKeyFormat.
     */
    public static long getLongValueAlt(String sdk, String subkey) {
        long result = getValue("", Long.class).longValue();
        synchronized (longValues) {
            String fullKey = encrypt(String.format(altLongKeyFormat, new Object[]{sdk, subkey}));
            if (longValues.containsKey(fullKey)) {
                result = longValues.get(fullKey).longValue();
            }
        }
        return result;
    }

    // Each entry is "value##start-end"; the value whose bucket holds a random number in [0, 100) wins.
    public static String getAbTestValue(String key, String subKey, String defaultValueIfMissed) {
        String configKey = encrypt(stringKeyPrefix + "##" + key + "##" + subKey);
        String config = "";
        try {
            // A fresh number from 0 to 99 is drawn on each call, so repeated calls with the same
            // keys can return different values.
            int randVal = (int) (Math.random() * 100.0d);
            synchronized (stringValues) {
                List<String> configStringList = (List) getValue(configKey, List.class);
                if (configStringList != null) {
                    Iterator it = configStringList.iterator();
                    while (it.hasNext()) {
                        String[] configList = ((String) it.next()).split("##");
                        if (configList.length > 1) {
                            String[] values = configList[1].split("-");
                            int start = Integer.parseInt(values[0]);
                            int end = Integer.parseInt(values[1]);
                            // Start is inclusive and end exclusive: with "A##0-50" and
                            // "B##50-100", a draw of 50 gives B. Entries without "##" are skipped,
                            // and the first matching bucket wins.
                            if (randVal >= start && randVal < end) {
                                config = configList[0];
                                break;
                            }
                        }
                    }
                }

            }
        } catch (Exception e1) {
        }
        // No match, a parse error, or a match with an empty value all give defaultValueIfMissed.
        return TextUtils.isEmpty(config) ? defaultValueIfMissed : config;
    }

    // Each entry is "a##b##c==start-end"; returns the items of the entry whose bucket holds a random number in [0, 100).
    public static ArrayList<String> getBucketedList(String configKey) {
        // Stays null, not empty, when the key is absent, no bucket matches or an entry is
        // malformed.
        ArrayList<String> tnsList = null;
        String longKey = encrypt(String.format(listKeyFormat, new Object[]{configKey}));
        synchronized (stringValues) {
            if (stringValues.containsKey(longKey)) {
                try {
                    int randVal = new Random().nextInt(100);
                    Iterator it = getValue(longKey, List.class).iterator();
                    while (it.hasNext()) {
                        String[] configList = ((String) it.next()).split("==");
                        // The range is the last "==" part: with "a##b==0-30" and a draw of 12 the
                        // result is [a, b]; with "c==30-100" and a draw of 50 it is [c].
                        String[] values = configList[configList.length - 1].split("-");
                        if (randVal < Integer.parseInt(values[1])) {
                            if (randVal >= Integer.parseInt(values[0])) {
                                if (configList[0].indexOf("##") != -1) {
                                    tnsList = new ArrayList(Arrays.asList(configList[0].split("##")));
                                    break;
                                }
                                tnsList = new ArrayList();
                                tnsList.add(configList[0]);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return tnsList;
    }

    /**
     * Looks up key exactly as given, so callers pass the encrypted form to reach server values. A
     * server string is converted to clazz; otherwise the ScanConfig default for the key is
     * returned as stored, or a zero-like value if there is none. Non-numeric text for Integer,
     * Long or Float throws NumberFormatException to the caller.
     */
    public static <T> T getValue(String key, Class<T> clazz) {
        Map map = (Map) typeMaps.get(clazz);
        if (map == null) {
            BitUtils.debugCrash();
        }
        String value = (String) stringValues.get(key);
        Object result = value;
        if (result == null) {
            if (map.get(key) == null) {
                if (clazz == Integer.class) {
                    return (T) Integer.valueOf(0);
                }
                if (clazz == Boolean.class) {
                    return (T) Boolean.valueOf(false);
                }
                if (clazz == String.class) {
                    return (T) String.valueOf("");
                }
                if (clazz == Long.class) {
                    return (T) Long.valueOf(0);
                }
                if (clazz == Float.class) {
                    return (T) Float.valueOf(0.0f);
                }
                if (clazz == List.class) {
                    return (T) new ArrayList<>();
                }
            }
            result = map.get(key);
        } else if (clazz == Integer.class) {
            result = Integer.valueOf(value);
        } else if (clazz == Boolean.class) {
            result = Boolean.valueOf(value);
        } else if (clazz == String.class) {
            result = String.valueOf(result);
        } else if (clazz == Long.class) {
            result = Long.valueOf(value);
        } else if (clazz == Float.class) {
            result = Float.valueOf(value);
        } else if (clazz == List.class) {
            // Malformed JSON text keeps the elements read before the error, which may be none.
            result = new ArrayList();
            try {
                JSONArray arr = new JSONArray(value);
                for (int i = 0; i < arr.length(); i++) {
                    ((List) result).add(arr.getString(i));
                }
            } catch (Exception e) {
            }
        }
        return (T) result;
    }

    /**
     * True when any bit of flag is set in an integer config value: a value of 6 with flag 4 gives
     * true, and with flag 1 gives false.
     */
    public boolean hasFlag(int flag) {
        return (getValue("", Integer.class).intValue() & flag) > 0;
    }

    public List<String> getServerKeys() {
        List<String> result;
        synchronized (listKeys) {
            // The clone is taken under the lock, so callers can change their copy without touching
            // listKeys.
            result = (List) listKeys.clone();
        }
        return result;
    }
}
