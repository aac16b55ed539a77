// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core / tweet-composer): not served by the
// registry. Sign-in is a plain stand-in: nobody is ever signed in and authorization reports a failure.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        if (consumerKey == null || consumerSecret == null)
            throw new IllegalArgumentException("TwitterAuthConfig must not be created with null consumer key or secret.");
        this.consumerKey = consumerKey.trim();
        this.consumerSecret = consumerSecret.trim();
    }
}
