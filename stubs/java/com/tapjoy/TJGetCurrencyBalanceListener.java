// Stand-in for the Tapjoy SDK (com.tapjoy): not served by the registry. A plain stand-in: connecting
// fails, so no offerwall content is ever ready and no currency is earned.
package com.tapjoy;

public interface TJGetCurrencyBalanceListener {
    void onGetCurrencyBalanceResponse(String currencyName, int balance);

    void onGetCurrencyBalanceResponseFailure(String error);
}
