// Stand-in for Play billing (com.android.billingclient:billing 4.0.0): there is no Play Store here,
// so the real library never connects. This one connects at once, answers SKU details from its own
// catalogue (catalogue.json beside it), and a purchase stays unpaid (USER_CANCELED) unless a test's
// own call approved it (TestPurchases). Only the members the app calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Which SKUs of which type (BillingClient.SkuType) a details query asks for. */
public final class SkuDetailsParams {
    final List<String> skus;
    final String type;

    private SkuDetailsParams(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private List<String> skus = new ArrayList<>();
        private String type;

        public Builder setSkusList(List<String> skus) { this.skus = new ArrayList<>(skus); return this; }

        public Builder setType(String type) { this.type = type; return this; }

        /**
         * Builds even with no type set, where the real Builder throws IllegalArgumentException; a
         * null type then matches no catalogue product.
         */
        public SkuDetailsParams build() { return new SkuDetailsParams(skus, type); }
    }
}
