// Stand-in for the Tapjoy SDK (com.tapjoy): not served by the registry. A plain stand-in: connecting
// fails, so no offerwall content is ever ready and no currency is earned.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
