// Stand-in for the Tapjoy SDK (com.tapjoy): not served by the registry. A plain stand-in: connecting
// fails, so no offerwall content is ever ready and no currency is earned.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public boolean isContentReady() { return false; }

    public boolean isContentAvailable() { return false; }

    /** Not connected: the request fails, as the real SDK reports a request made before connecting. */
    public void requestContent() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onRequestFailure(this, new TJError(0, "SDK not connected: " + name)));
        }
    }

    /** Nothing is ever ready, so nothing is shown. */
    public void showContent() { }
}
