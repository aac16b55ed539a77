// Stand-in for Play billing (com.android.billingclient:billing 4.0.0): there is no Play Store here,
// so the real library never connects. This one connects at once, answers SKU details from its own
// catalogue (catalogue.json beside it), and a purchase stays unpaid (USER_CANCELED) unless a test's
// own call approved it (TestPurchases). Only the members the app calls.
package com.android.billingclient.api;

/** The purchase (by its token) to consume: Play forgets it, and the product can be bought again. */
public final class ConsumeParams {
    public static Builder newBuilder() { return new Builder(); }

    final String purchaseToken;

    private ConsumeParams(String purchaseToken) { this.purchaseToken = purchaseToken; }

    public static final class Builder {
        private String token;

        public Builder setPurchaseToken(String purchaseToken) { token = purchaseToken; return this; }

        /**
         * Builds even when no token was set, while the real Builder throws
         * IllegalArgumentException for a missing purchase token.
         */
        public ConsumeParams build() { return new ConsumeParams(token); }
    }
}
