// Stand-in for Play billing (com.android.billingclient:billing 4.0.0): there is no Play Store here,
// so the real library never connects. This one connects at once, answers SKU details from its own
// catalogue (catalogue.json beside it), and a purchase stays unpaid (USER_CANCELED) unless a test's
// own call approved it (TestPurchases). Only the members the app calls.
package com.android.billingclient.api;

/** The purchase (by its token) to acknowledge. */
public final class AcknowledgePurchaseParams {
    final String purchaseToken;

    private AcknowledgePurchaseParams(Builder builder) { purchaseToken = builder.purchaseToken; }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; return this; }

        /**
         * A missing token passes here; the library's build() throws IllegalArgumentException when
         * no purchase token was set.
         */
        public AcknowledgePurchaseParams build() { return new AcknowledgePurchaseParams(this); }
    }
}
