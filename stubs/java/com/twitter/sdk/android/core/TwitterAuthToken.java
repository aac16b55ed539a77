// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core / tweet-composer): not served by the
// registry. Sign-in is a plain stand-in: nobody is ever signed in and authorization reports a failure.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
