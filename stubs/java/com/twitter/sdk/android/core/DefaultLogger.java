// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core / tweet-composer): not served by the
// registry. Sign-in is a plain stand-in: nobody is ever signed in and authorization reports a failure.
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger {
    private final int logLevel;

    public DefaultLogger(int logLevel) { this.logLevel = logLevel; }

    public void log(int priority, String tag, String msg) {
        if (priority >= logLevel) Log.println(priority, tag, msg);
    }
}
