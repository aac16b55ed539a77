// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core / tweet-composer): not served by the
// registry. Sign-in is a plain stand-in: nobody is ever signed in and authorization reports a failure.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final String UNAVAILABLE = "Twitter sign-in is not available in this build";
    private final Handler main = new Handler(Looper.getMainLooper());

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null) throw new IllegalArgumentException("Activity must not be null.");
        if (callback == null) throw new IllegalArgumentException("Callback must not be null.");
        main.post(() -> callback.failure(new TwitterException(UNAVAILABLE)));
    }

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        // Fails for every session without a request; Twitter Kit asks the Twitter API for the
        // signed-in user's email.
        main.post(() -> callback.failure(new TwitterException(UNAVAILABLE)));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no authorization activity is ever started
    }
}
