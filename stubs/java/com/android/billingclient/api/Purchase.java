// Stand-in for Play billing (com.android.billingclient:billing 4.0.0): there is no Play Store here,
// so the real library never connects. This one connects at once, answers SKU details from its own
// catalogue (catalogue.json beside it), and a purchase stays unpaid (USER_CANCELED) unless a test's
// own call approved it (TestPurchases). Only the members the app calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A purchase Play made: its token, product and whether it was acknowledged. */
public final class Purchase {
    private final String orderId;
    private final String sku;
    private final String purchaseToken;
    private final boolean acknowledged;

    Purchase(String orderId, String sku, String purchaseToken, boolean acknowledged) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    Purchase acknowledged() { return new Purchase(orderId, sku, purchaseToken, true); }

    String getSku() { return sku; }

    public String getOrderId() { return orderId; }

    public ArrayList<String> getSkus() { return new ArrayList<>(Collections.singletonList(sku)); }

    public String getPurchaseToken() { return purchaseToken; }

    /** Only paid purchases are ever made here (none pending). */
    public int getPurchaseState() { return PurchaseState.PURCHASED; }

    public boolean isAcknowledged() { return acknowledged; }

    @Override
    public String toString() { return "Purchase(" + orderId + ", " + sku + ", " + purchaseToken + ", acknowledged=" + acknowledged + ")"; }

    /**
     * Holds only PURCHASED; the real annotation also defines UNSPECIFIED_STATE and PENDING.
     */
    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    /** What queryPurchases answers. */
    public static final class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public BillingResult getBillingResult() { return billingResult; }

        /** Null when the query failed. */
        public List<Purchase> getPurchasesList() { return purchasesList; }
    }
}
