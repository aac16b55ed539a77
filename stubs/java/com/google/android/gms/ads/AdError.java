// Stand-in for play-services-ads (AdMob): the registry serves 19.0.1, which lacks RewardedAd.load, and
// 25.x, far past this AndroidX era. Ads are not rebuilt: a load reports "no fill" through its
// callback, so there is never an ad to show.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;
    /**
     * The real AdError also offers getCode and getDomain; here both values are stored unread.
     */
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public String getMessage() { return message; }
}
