// Stand-in for Play billing (com.android.billingclient:billing 4.0.0): there is no Play Store here,
// so the real library never connects. This one connects at once, answers SKU details from its own
// catalogue (catalogue.json beside it), and a purchase stays unpaid (USER_CANCELED) unless a test's
// own call approved it (TestPurchases). Only the members the app calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
