// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core / tweet-composer): not served by the
// registry. Sign-in is a plain stand-in: nobody is ever signed in and authorization reports a failure.
// The client does what the real one does for the calls the app makes: a Retrofit for the Twitter
// API over the given OkHttp client (only reached with an active session, which sign-in never makes).
package com.twitter.sdk.android.core;

import java.util.concurrent.ConcurrentHashMap;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public class TwitterApiClient {
    private final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();
    private final Retrofit retrofit;

    public TwitterApiClient(TwitterSession session, OkHttpClient client) {
        // No converter factory here; Twitter Kit adds a Gson converter for its response models.
        this.retrofit = new Retrofit.Builder().client(client).baseUrl("https://api.twitter.com").build();
    }

    @SuppressWarnings("unchecked")
    protected <T> T getService(Class<T> cls) {
        return (T) services.computeIfAbsent(cls, retrofit::create);
    }
}
