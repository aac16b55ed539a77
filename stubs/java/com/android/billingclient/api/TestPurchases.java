// Stand-in for Play billing (com.android.billingclient:billing 4.0.0): there is no Play Store here,
// so the real library never connects. This one connects at once, answers SKU details from its own
// catalogue (catalogue.json beside it), and a purchase stays unpaid (USER_CANCELED) unless a test's
// own call approved it (TestPurchases). Only the members the app calls.
package com.android.billingclient.api;

/**
 * The only way a purchase here is paid: a test's own call. Nothing in the app, the start or any
 * data file calls it.
 */
public final class TestPurchases {
    private TestPurchases() {}

    /** The next purchase flow of [sku] ends with a purchase; returns the token it will carry. */
    public static String approveNext(String sku) { return PlayStore.approveNext(sku); }
}
