// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core / tweet-composer): not served by the
// registry. Sign-in is a plain stand-in: nobody is ever signed in and authorization reports a failure.
package com.twitter.sdk.android.core;

/**
 * Unlike Twitter Kit's, implements no retrofit2.Callback.
 */
public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
