// Stand-in for play-services-ads (AdMob): the registry serves 19.0.1, which lacks RewardedAd.load, and
// 25.x, far past this AndroidX era. Ads are not rebuilt: a load reports "no fill" through its
// callback, so there is never an ad to show.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
