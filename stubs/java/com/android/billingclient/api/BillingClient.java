// Stand-in for Play billing (com.android.billingclient:billing 4.0.0): there is no Play Store here,
// so the real library never connects. This one connects at once, answers SKU details from its own
// catalogue (catalogue.json beside it), and a purchase stays unpaid (USER_CANCELED) unless a test's
// own call approved it (TestPurchases). Only the members the app calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A connection to the device's Play account (PlayStore); listeners are called on the main thread. */
public final class BillingClient {
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile int state = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) { this.listener = listener; }

    /**
     * The context is dropped here. The library's build() throws IllegalArgumentException for a
     * null context, which this stub never checks.
     */
    public static Builder newBuilder(Context context) { return new Builder(); }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public Builder enablePendingPurchases() { pendingPurchases = true; return this; }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (!pendingPurchases) throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            return new BillingClient(listener);
        }
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static BillingResult result(int code, String message) { return new BillingResult(code, message); }

    private static final BillingResult OK = result(BillingResponseCode.OK, "");
    private static final BillingResult DISCONNECTED = result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");

    /** Connects at once; [stateListener] hears OK (or, for a client that was ended, DEVELOPER_ERROR). */
    public void startConnection(BillingClientStateListener stateListener) {
        BillingResult outcome = state == ConnectionState.CLOSED ? result(BillingResponseCode.DEVELOPER_ERROR, "Client is already closed") : OK;
        // The state turns CONNECTED at once, so isReady() is true before the setup callback runs.
        // The library reports CONNECTING (1), absent here, until setup finishes.
        if (state != ConnectionState.CLOSED) state = ConnectionState.CONNECTED;
        main.post(() -> stateListener.onBillingSetupFinished(outcome));
    }

    public void endConnection() { state = ConnectionState.CLOSED; }

    public boolean isReady() { return state == ConnectionState.CONNECTED; }

    public int getConnectionState() { return state; }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!isReady()) {
            main.post(() -> responseListener.onSkuDetailsResponse(DISCONNECTED, null));
            return;
        }
        List<SkuDetails> details = PlayStore.details(params.skus, params.type);
        main.post(() -> responseListener.onSkuDetailsResponse(OK, details));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!isReady()) return new Purchase.PurchasesResult(DISCONNECTED, null);
        return new Purchase.PurchasesResult(OK, PlayStore.owned(skuType));
    }

    /**
     * There is no purchase sheet: the flow ends at once. Unpaid, the listener hears USER_CANCELED;
     * approved by a test (TestPurchases), it gets the new purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) return DISCONNECTED;
        Purchase purchase = PlayStore.buy(params.skuDetails.getSku());
        if (purchase == null) {
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "No payment: the purchase was not completed"), null));
        } else {
            main.post(() -> listener.onPurchasesUpdated(OK, new ArrayList<>(Collections.singletonList(purchase))));
        }
        return OK;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult outcome = !isReady() ? DISCONNECTED
                : PlayStore.acknowledge(params.purchaseToken) ? OK : result(BillingResponseCode.ITEM_NOT_OWNED, "No such purchase");
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(outcome));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult outcome = !isReady() ? DISCONNECTED
                : PlayStore.consume(params.purchaseToken) ? OK : result(BillingResponseCode.ITEM_NOT_OWNED, "No such purchase");
        main.post(() -> responseListener.onConsumeResponse(outcome, params.purchaseToken));
    }
}
