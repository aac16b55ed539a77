// Stand-in for play-services-ads (AdMob): the registry serves 19.0.1, which lacks RewardedAd.load, and
// 25.x, far past this AndroidX era. Ads are not rebuilt: a load reports "no fill" through its
// callback, so there is never an ad to show.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() { }

    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
