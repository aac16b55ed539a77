// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core / tweet-composer): not served by the
// registry. Sign-in is a plain stand-in: nobody is ever signed in and authorization reports a failure.
package com.twitter.sdk.android.core;

public class Twitter {
    private static volatile TwitterConfig config;

    public static void initialize(TwitterConfig config) {
        if (config == null) throw new IllegalArgumentException("TwitterConfig must not be null.");
        Twitter.config = config;
        config.logger.log(android.util.Log.DEBUG, "Twitter", "Twitter Kit stand-in initialized: sign-in is not available");
    }
}
