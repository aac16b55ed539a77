/*
 * Holds at most one rewarded ad at a time in shared singleton state. loadAd requests an ad whose
 * server-side verification carries the session user id and, when given, the game id as custom
 * data. Once the ad loads, loadAd installs the content callback, and it shows the ad at once if an
 * earlier showAd call found nothing ready. showAd records an analytics event on every call, then
 * either shows the loaded ad or sets the pending flag and displays a toast. Dismissing an ad
 * clears it and loads the next one with the same arguments, while a failure to show only clears
 * it.
 */
package com.renvanix.util

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.application.OnsideSports
import com.renvanix.model.Session
import timber.log.Timber

object AdMobManager {
    /**
     * Null means no ad is loaded, or the last one was shown, failed or was dismissed.
     */
    private var mRewardedAd: RewardedAd? = null
    private var rewardAmount: Int = 0
    /**
     * Set when showAd finds no ad ready. It is consumed by the next successful load, and showing
     * an ad clears it.
     */
    private var showAd = false
    fun loadAd(context: Context, screen: String, gameId: String? = null,
               event: Event, leagueName: String?) {
        val adRequest = AdRequest.Builder().build()
        val verificationOptions =
            ServerSideVerificationOptions.Builder().setUserId(Session.userId.toString())
                .apply { gameId?.let { setCustomData(it) } }.build()
        RewardedAd.load(context, context.getString(R.string.admob_add_unit_id),
            adRequest, object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Timber.d("error: ${adError.message}")
                    mRewardedAd = null
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    Timber.d("Ad was loaded.")
                    mRewardedAd = rewardedAd
                    mRewardedAd?.setServerSideVerificationOptions(verificationOptions)
                    setCallback(context, screen, gameId, event, leagueName)
                    // When the flag is set, the context given to loadAd must be an Activity, or
                    // this cast throws.
                    if (showAd) showAd(context as Activity, screen, event, leagueName)
                }
            })
    }

    private fun setCallback(context: Context, screen: String, gameId: String?,
                            event: Event, leagueName: String?) {
        mRewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() { }
            override fun onAdDismissedFullScreenContent() {
                Timber.d("onAdDismissedFullScreenContent $rewardAmount")
                mRewardedAd = null
                // Reloads with the original arguments, so the next ad is ready before the next
                // request.
                loadAd(context, screen, gameId, event, leagueName)
            }
            override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                Timber.d("adError:  ${adError?.message}")
                // There is no reload here, so another ad appears only after loadAd is called
                // again.
                mRewardedAd = null
            }
        }
    }

    fun showAd(activity: Activity?, screenName: String, event: Event, leagueName: String?) {
        Timber.d("is ad loaded: $mRewardedAd.")

        // Tracked whether or not an ad is available. A null league is sent as an empty string.
        Track.event(event, mapOf(Property.type to screenName,
                Property.league to (leagueName ?: "")))
        if (mRewardedAd != null) {
            showAd = false
            Timber.d("show ad")
            // activity must be non-null whenever an ad is loaded.
            mRewardedAd?.show(activity!!) { rewardItem ->
                rewardAmount = rewardItem.amount
                val rewardType = rewardItem.type
                Timber.d("User earned the reward. $rewardAmount   $rewardType")
            }
        } else {
            showAd = true
            OnsideSports.instance.activeActivity?.let {
                Toast.makeText(it, "Loading Ad...", Toast.LENGTH_SHORT).show() }
            Timber.d("The rewarded ad wasn't ready yet.")
        }
    }
}
