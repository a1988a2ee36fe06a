// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds, play-services-ads 17), which
// no registry here serves. It starts nothing; its ads report no fill.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;
    private static String applicationId;

    public static void initialize(Context context, String applicationId) {
        MobileAds.applicationId = applicationId;
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
