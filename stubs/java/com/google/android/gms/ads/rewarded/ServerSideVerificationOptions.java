// Stand-in for play-services-ads (AdMob): the registry serves 19.0.1, which lacks RewardedAd.load, and
// 25.x, far past this AndroidX era. Ads are not rebuilt: a load reports "no fill" through its
// callback, so there is never an ad to show.
package com.google.android.gms.ads.rewarded;

public class ServerSideVerificationOptions {
    /**
     * No getters here; the real class exposes getUserId and getCustomData.
     */
    private final String userId;
    private final String customData;

    private ServerSideVerificationOptions(String userId, String customData) {
        this.userId = userId;
        this.customData = customData;
    }

    public static class Builder {
        private String userId = "";
        private String customData = "";

        public Builder setUserId(String userId) { this.userId = userId; return this; }

        public Builder setCustomData(String customData) { this.customData = customData; return this; }

        public ServerSideVerificationOptions build() { return new ServerSideVerificationOptions(userId, customData); }
    }
}
