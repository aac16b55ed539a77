// Stand-in for Play billing (com.android.billingclient:billing 4.0.0): there is no Play Store here,
// so the real library never connects. This one connects at once, answers SKU details from its own
// catalogue (catalogue.json beside it), and a purchase stays unpaid (USER_CANCELED) unless a test's
// own call approved it (TestPurchases). Only the members the app calls.
package com.android.billingclient.api;

import org.json.JSONObject;

/** One product of the catalogue, as a details query answers it. */
public final class SkuDetails {
    private final JSONObject product;

    SkuDetails(JSONObject product) { this.product = product; }

    public String getSku() { return product.optString("sku"); }

    /**
     * Package-private here, while the real SkuDetails exposes getType publicly.
     */
    String getType() { return product.optString("type"); }

    /** The price text, with its currency sign. */
    public String getPrice() { return product.optString("price"); }

    /** The catalogue has no introductory prices: the price. */
    public String getOriginalPrice() { return getPrice(); }

    public long getPriceAmountMicros() { return product.optLong("priceAmountMicros"); }

    public String getPriceCurrencyCode() { return product.optString("priceCurrencyCode"); }

    /** ISO 8601 period of a subscription (P1M...); empty for an in-app product. */
    public String getSubscriptionPeriod() { return product.optString("subscriptionPeriod"); }

    /** ISO 8601 free trial of a subscription (P1W...); empty when there is none. */
    public String getFreeTrialPeriod() { return product.optString("freeTrialPeriod"); }

    @Override
    public boolean equals(Object o) { return o instanceof SkuDetails && product.toString().equals(((SkuDetails) o).product.toString()); }

    @Override
    public int hashCode() { return product.toString().hashCode(); }

    @Override
    public String toString() { return "SkuDetails: " + product; }
}
