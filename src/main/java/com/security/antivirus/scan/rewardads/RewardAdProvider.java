/*
 * Contract for rewarded-ad networks. RewardAdManager calls loadAd, checks isAdReady or hasAd, then
 * calls showAd and destroyAd, passing the ad unit id as the second argument.
 */
package com.security.antivirus.scan.rewardads;

import android.app.Activity;
import android.content.Context;

public interface RewardAdProvider {
    void loadAd(Context context, String placement, String adUnitId, RewardAdManager.RewardLoadCallback loadCallback);

    boolean isAdReady(String adUnitId);
    boolean hasAd(String adUnitId);
    void showAd(Activity context, String placement, RewardAdManager.RewardShowCallback showListener);
    void destroyAd(Context context, String placement);
}
