/*
 * Wires the Tapjoy offerwall SDK into the app. initTapJoySDK connects, and on success registers
 * the earned-currency listener, schedules a balance check and prepares the placement. The
 * placement and its callback are shared singleton state, and showContent displays the offerwall
 * only when the placement reports ready content. After content is dismissed, the listener reports
 * false, checks the balance again and requests new content so the next show can succeed. Earned
 * currency is credited to the bankroll through the API on an IO scope, after which the local
 * winnings are set and a reward modal is opened on the main thread.
 */
package com.renvanix.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.application.OnsideSports
import com.renvanix.model.Account
import com.renvanix.model.Session
import com.renvanix.model.bankroll.BankrollWinnings
import com.renvanix.ui.bankroll.BankrollRewardModalActivity
import com.tapjoy.TJActionRequest
import com.tapjoy.TJConnectListener
import com.tapjoy.TJEarnedCurrencyListener
import com.tapjoy.TJError
import com.tapjoy.TJGetCurrencyBalanceListener
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.Tapjoy

import java.util.Hashtable

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

object TapJoyManager {

    var tjPlacement: TJPlacement? = null

    var callback: ((isSuccess: Boolean) -> Unit)? = null

    /**
     * Stores the callback and builds the placement with a listener that holds the same callback.
     * Content is requested only when the SDK is connected and content is not ready yet; in every
     * other case the callback gets true at once.
     */
    fun initTapJoyPlacement(callback: (isSuccess: Boolean) -> Unit) {
        TapJoyManager.callback = callback

        tjPlacement = Tapjoy.getPlacement("Offerwall_Onside", tjPlacementListener(callback))
        tjPlacement?.let {
            if (Tapjoy.isConnected() && !it.isContentReady) {
                it.requestContent()
                Timber.d("requestContent")
            } else {
                callback(true)
                Timber.d("Tapjoy SDK must finish connecting before requesting content.")
            }
        }
    }

    /**
     * The listener reports true when content is ready and false when content is dismissed; every
     * other event is only logged.
     */
    private fun tjPlacementListener(listener: ((isSuccess: Boolean) -> Unit)?) =
        object : TJPlacementListener {
            override fun onRequestSuccess(placement: TJPlacement?) {
                Timber.d("onRequestSuccess")
                placement?.let {
                    Timber.i("Tapjoy on request success, contentAvailable: %s", placement.isContentAvailable)
                } ?: Timber.i("Tapjoy TJPlacement is null")
            }

            override fun onContentDismiss(p0: TJPlacement?) {
                Timber.d("onContentDismiss")
                listener?.invoke(false)
                tapJoyCurrentBalance()
                // Requests fresh content after a dismiss, so the offerwall can be shown again
                // without rebuilding the placement.
                tjPlacement?.requestContent()
            }

            override fun onRequestFailure(p0: TJPlacement?, p1: TJError?) {
                Timber.d("onRequestFailure")
            }

            override fun onPurchaseRequest(
                p0: TJPlacement?,
                p1: TJActionRequest?,
                p2: String?
            ) {
                Timber.d("onPurchaseRequest")
            }

            override fun onContentReady(p0: TJPlacement?) {
                Timber.d("onContentReady")
                listener?.invoke(true)
            }

            override fun onContentShow(p0: TJPlacement?) {
                Timber.d("onContentShow")
            }

            override fun onClick(p0: TJPlacement?) {
                Timber.d("onClick")
            }

            override fun onRewardRequest(
                p0: TJPlacement?,
                p1: TJActionRequest?,
                p2: String?,
                p3: Int
            ) {
                Timber.d("onRewardRequest")
            }
        }

    fun showContent(context: Context, screen: String) {

        Track.event(
            Event.BankrollRewardClick,
            mapOf(Property.type to screen)
        )
        // The Tapjoy user id is set from the session on every show, before any content is
        // displayed.
        Tapjoy.setUserID(Session.userId.toString())

        // If the Placement content is ready, you can show it at any time.
        if (tjPlacement != null && tjPlacement?.isContentReady == true) {
            tjPlacement?.showContent()
        } else {
            Toast.makeText(context, "No content to show, Please wait...", Toast.LENGTH_SHORT).show()
        }
    }

    fun initTapJoySDK() {
        val projectID = "YOUR_TAPJOY_SDK_KEY"
        val tjOptions = Hashtable<String, Any>()
        tjOptions["TJC_OPTION_ENABLE_LOGGING"] = (false)

        // Connecting is asynchronous. The currency listener, balance check and placement are set
        // up only after success, and a failure is just logged.
        Tapjoy.connect(OnsideSports.instance, projectID, tjOptions, object : TJConnectListener {
            // One of these methods will be called when a connect call is made to Tapjoy SDK to indicate the success or failure of the attempt.
            override fun onConnectSuccess() {
                Timber.d("onConnectSuccess")
                // Make a TJ request to prefetch content here.
                tapJoyListener()
                tapJoyCurrentBalance()
                // Passes an empty callback, so ready and dismiss results from this placement go
                // unused, while showContent still uses the stored placement.
                initTapJoyPlacement {

                }
            }

            override fun onConnectFailure() {
                Timber.d("onConnectFailure")
            }
        })
    }

    internal fun tapJoyListener() {
        Tapjoy.setEarnedCurrencyListener(object : TJEarnedCurrencyListener {
            override fun onEarnedCurrency(currencyName: String?, amount: Int) {
                Timber.d("TapJoy: You've just earned " + amount + " " + currencyName)
                // A null currency name is turned into an empty string before crediting.
                creditAndUpdateBankroll(amount, currencyName.orEmpty())
            }

        })
    }

    fun tapJoyCurrentBalance() {
        // Handler() binds to the calling thread's looper. The balance query runs 5000 ms later,
        // and its result or error is only logged.
        val handler = Handler()
        handler.postDelayed({

            Tapjoy.getCurrencyBalance(object : TJGetCurrencyBalanceListener {
                override fun onGetCurrencyBalanceResponse(currencyName: String, balance: Int) {
                    Timber.d("TapJoy: getCurrencyBalance returned $currencyName:$balance")
                }

                override fun onGetCurrencyBalanceResponseFailure(error: String) {
                    Timber.d("TapJoy: getCurrencyBalance error: $error")
                }
            })

        }, 5000)
    }


    private fun creditAndUpdateBankroll(amount: Int, currencyName: String) {

        // The credit call runs on the IO dispatcher and completes before the UI update is posted,
        // because the launch body runs its steps in order.
        GlobalScope.launch(ApiScope.io) {
            suspend{ ApiClient.creditBankroll(amount, currencyName, "TapJoy") }()

            Handler(Looper.getMainLooper())?.post {
                // Replaces the account's winnings with only this award, converted to a float. The
                // modal opens only if the application currently has an active activity.
                Account.get.bankrollWinnings = BankrollWinnings(amount.toFloat(), 0, "")
                OnsideSports.instance?.activeActivity?.let { BankrollRewardModalActivity.open(it) }
            }
        }
    }
}
