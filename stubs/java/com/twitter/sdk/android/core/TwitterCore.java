// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core / tweet-composer): not served by the
// registry. Sign-in is a plain stand-in: nobody is ever signed in and authorization reports a failure.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static volatile TwitterCore instance;
    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    /**
     * Works before Twitter.initialize here; Twitter Kit throws IllegalStateException in that case.
     */
    public static TwitterCore getInstance() {
        if (instance == null) {
            synchronized (TwitterCore.class) {
                if (instance == null) instance = new TwitterCore();
            }
        }
        return instance;
    }

    public SessionManager<TwitterSession> getSessionManager() { return sessionManager; }
}
