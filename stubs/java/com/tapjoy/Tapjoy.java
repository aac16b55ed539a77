// Stand-in for the Tapjoy SDK (com.tapjoy): not served by the registry. A plain stand-in: connecting
// fails, so no offerwall content is ever ready and no currency is earned.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.Hashtable;

public class Tapjoy {
    private static final String UNAVAILABLE = "Tapjoy is not available in this build";
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static volatile String userId;
    private static volatile TJEarnedCurrencyListener earnedCurrencyListener;

    public static boolean connect(Context context, String sdkKey, Hashtable<String, ?> connectFlags, TJConnectListener listener) {
        // Fails at once, on the main thread, whatever key or flags are given; the real SDK
        // contacts Tapjoy's servers and can succeed.
        if (listener != null) main.post(listener::onConnectFailure);
        return false;
    }

    public static boolean isConnected() { return false; }

    public static void setUserID(String id) { userId = id; }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(placementName, listener);
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) { earnedCurrencyListener = listener; }

    public static void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        if (listener != null) main.post(() -> listener.onGetCurrencyBalanceResponseFailure(UNAVAILABLE));
    }

    public static void onActivityStart(Activity activity) { }

    public static void onActivityStop(Activity activity) { }
}
