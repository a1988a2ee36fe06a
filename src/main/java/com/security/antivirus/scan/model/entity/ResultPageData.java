package com.security.antivirus.scan.model.entity;

import java.io.Serializable;

/**
 * What a feature hands to ResultActivity (extra "intent_data"): texts and ad settings.
 */
public class ResultPageData implements Serializable {
    // Ad card title and description defaults (A/B-test keys)
    public String a;
    public String b;
    // Ad card title
    public String c;
    // Id of the interstitial request the feature loaded
    public int d;
    // Result type
    public int e;
    // Native ad placement
    public String g;
    // Interstitial ad placement
    public String i;
    // Compact ad layout
    public boolean j;
    // Result title and description (HTML)
    public String k;
    public String l;
}
