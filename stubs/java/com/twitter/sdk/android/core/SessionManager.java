// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core / tweet-composer): not served by the
// registry. Sign-in is a plain stand-in: nobody is ever signed in and authorization reports a failure.
package com.twitter.sdk.android.core;

/** Holds the active session; sign-in being unavailable, none is ever set. */
public class SessionManager<T extends TwitterSession> {
    private volatile T activeSession;

    /**
     * Twitter Kit's also sets and clears sessions.
     */
    public T getActiveSession() { return activeSession; }
}
