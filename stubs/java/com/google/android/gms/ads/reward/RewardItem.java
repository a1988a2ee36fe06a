// Stand-in for Google Mobile Ads' reward.RewardItem (play-services-ads 17), which no registry here serves.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
