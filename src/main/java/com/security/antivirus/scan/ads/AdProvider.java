/*
 * Contract for each ad network backend: load and show an ad cached under a source key, and report
 * that ad's state.
 */
package com.security.antivirus.scan.ads;

import android.content.Context;

public interface AdProvider {
    void loadAd(Context context, String sourceKey, AdManager.AdLoadListener loadListener);

    void showAd(String sourceKey, AdManager.AdShowListener showListener);

    boolean isReady(String sourceKey);

    boolean isExpired(String sourceKey);
}
