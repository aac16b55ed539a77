// Stand-in for Twitter Kit's tweet-composer (com.twitter.sdk.android:tweet-composer): not served by
// the registry. Like the real one without the Twitter app, it opens Twitter's web intent.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import java.net.URL;

public class TweetComposer {
    public static class Builder {
        private final Context context;
        private String text;
        private URL url;

        public Builder(Context context) {
            if (context == null) throw new IllegalArgumentException("Context must not be null.");
            this.context = context;
        }

        public Builder text(String text) {
            if (text == null) throw new IllegalArgumentException("text must not be null.");
            if (this.text != null) throw new IllegalStateException("text already set.");
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            if (url == null) throw new IllegalArgumentException("url must not be null.");
            if (this.url != null) throw new IllegalStateException("url already set.");
            this.url = url;
            return this;
        }

        /**
         * Always builds the web intent, even with the Twitter app installed, where Twitter Kit
         * first targets the app's share activity with the text and link.
         */
        private Intent createIntent() {
            Uri.Builder uri = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                    .appendQueryParameter("text", text == null ? "" : text);
            if (url != null) uri.appendQueryParameter("url", url.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
            if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }

        public void show() { context.startActivity(createIntent()); }
    }
}
