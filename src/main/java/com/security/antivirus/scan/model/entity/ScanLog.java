/*
 * Holds one scan log entry whose names, ids and codes lists are persisted as text fields joined
 * with the ### separator. pack writes each non-empty list into namesText, idsText or codesText.
 * restore parses those texts back into the lists. List changes reach the text only after pack, and
 * loaded text reaches the lists only after restore. create marks unset text fields with
 * NOCONTENTSTR and unset numbers with -1, and restore ignores any text still holding that marker.
 */
package com.security.antivirus.scan.model.entity;

import android.text.TextUtils;

import com.security.antivirus.scan.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScanLog {
    /**
     * Shared by pack and restore; changing it would make texts joined earlier split wrongly.
     */
    private static final CharSequence SEPARATOR = "###";

    public ScanLog() {
    }

    public ArrayList<String> names = new ArrayList<>();
    public ArrayList<Long> ids = new ArrayList<>();
    public ArrayList<Integer> codes = new ArrayList<>();

    public Long id;
    public int type;
    public Long timestamp;
    public long elapsed;
    public String title, idsText, extra, boolText, namesText;
    public int errorCode;
    public String detail, resultText, payload;
    public int level, count;
    public String codesText;


    public ScanLog(Long id, int type, Long timestamp, long elapsed, String title, String idsText, String extra, String booleanInfo, int errorCode, String names,
                   String detail, String resultText, String payload, int level, int count, String codesText) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.elapsed = elapsed;
        this.title = title;
        this.idsText = idsText;
        this.extra = extra;
        this.boolText = booleanInfo;
        this.errorCode = errorCode;
        this.namesText = names;
        this.detail = detail;
        this.resultText = resultText;
        this.payload = payload;
        this.level = level;
        this.count = count;
        this.codesText = codesText;
    }

    /**
     * boolText and payload start as the string false, and the timestamp is the current wall-clock
     * time in milliseconds. id stays null.
     */
    public static ScanLog create(int type) {
        final ScanLog scanLog = new ScanLog();
        scanLog.type = type;
        scanLog.timestamp = System.currentTimeMillis();
        scanLog.elapsed = -1;
        scanLog.boolText = Boolean.toString(false);
        scanLog.errorCode = -1;
        scanLog.namesText = "NOCONTENTSTR";
        scanLog.payload = Boolean.toString(false);
        scanLog.resultText = "NOCONTENTSTR";
        scanLog.extra = "NOCONTENTSTR";
        scanLog.title = "NOCONTENTSTR";
        scanLog.count = -1;
        scanLog.level = -1;
        scanLog.codesText = "NOCONTENTSTR";
        scanLog.idsText = "NOCONTENTSTR";
        scanLog.detail = "NOCONTENTSTR";
        return scanLog;
    }

    /**
     * Replaces codes with a copy of the list, then packs all three lists. Null or empty input
     * changes nothing.
     */
    public void setCodes(List<Integer> codeList) {
        if (codeList != null && codeList.size() >= 1) {
            codes.clear();
            codes.addAll(codeList);
            pack();
        }
    }

    /**
     * Packs first so the text matches the current lists. With no codes yet, it returns the prior
     * text, such as NOCONTENTSTR after create.
     */
    public String getCodesText() {
        pack();
        return codesText;
    }


    /**
     * Null or empty names are dropped. An added name reaches namesText only on the next pack.
     */
    public void addName(String pkg) {
        if (!StringUtils.isNullOrEmpty(pkg)) {
            this.names.add(pkg);
        }
    }

    public ScanLog restore() {
        if (!StringUtils.isNullOrEmpty(namesText) && !namesText.equals("NOCONTENTSTR")) {
            names.clear();
            // TextUtils.split takes a regular expression, and ### contains no special characters,
            // so "a###b" yields [a, b].
            names.addAll(Arrays.asList(TextUtils.split(namesText, SEPARATOR.toString())));
        }
        if (!StringUtils.isNullOrEmpty(idsText) && !idsText.equals("NOCONTENTSTR")) {
            // Locks the same ids list that pack locks, so the two never rebuild it at the same
            // time.
            synchronized (ids) {
                ids.clear();
                List<String> stringList = Arrays.asList(TextUtils.split(idsText, SEPARATOR.toString()));
                for (String s : stringList) {
                    // Each unparsable piece is skipped on its own, so "5###x###7" restores [5, 7].
                    try {
                        ids.add(Long.valueOf(s));
                    } catch (Exception e) {
                    }
                }
            }
        }
        if (!StringUtils.isNullOrEmpty(codesText) && !codesText.equals("NOCONTENTSTR")) {
            // For "1###x###3" the loop stops at x, which leaves codes as [1].
            codes.clear();
            List<String> stringList = Arrays.asList(TextUtils.split(codesText, SEPARATOR.toString()));
            // The first unparsable code stops the restore of the remaining ones.
            try {
                for (String s : stringList) {
                    codes.add(Integer.valueOf(s));
                }
            } catch (Exception e) {
            }
        }
        return this;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * An empty list leaves its text untouched, so clearing a list does not clear the stored text.
     * Returns this for chaining.
     */
    public ScanLog pack() {
        if (names != null && names.size() > 0)
            namesText = TextUtils.join(SEPARATOR, names.toArray());

        synchronized (ids) {
            if (ids != null && ids.size() > 0) {
                // Keep only the 50 most recent ids.
                if (ids.size() > 50) {
                    // The tail is copied out first because subList is a view of ids, and clear
                    // would empty it. For 70 ids, the last 50 (indexes 20 to 69) remain, and ids
                    // itself is trimmed as well.
                    final List<Long> list = new ArrayList<>();
                    list.addAll(ids.subList(ids.size() - 50, ids.size()));
                    ids.clear();
                    ids.addAll(list);
                }
                idsText = TextUtils.join(SEPARATOR, ids.toArray());
            }
        }


        if (codes != null && codes.size() > 0) {
            codesText = TextUtils.join(SEPARATOR, codes.toArray());
        }
        return this;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public long getElapsed() {
        return elapsed;
    }

    public String getTitle() {
        return title;
    }

    public String getIdsText() {
        return idsText;
    }

    public String getExtra() {
        return extra;
    }

    public String getBoolText() {
        return boolText;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getNamesText() {
        return namesText;
    }

    public String getDetail() {
        return detail;
    }

    public String getResultText() {
        return resultText;
    }

    public String getPayload() {
        return payload;
    }

    public int getLevel() {
        return level;
    }

    public int getCount() {
        return count;
    }
}
