/*
 * Shows a full-screen activity that requests a rewarded ad from the Google Mobile Ads SDK and
 * shows it the moment it loads, logging each stage. Loading is asynchronous: loadAd returns at
 * once, and mRewardedAd is set only inside the load callbacks. The full-screen callback logs show,
 * failure and dismissal, and clears the stored ad on dismissal.
 */
package com.renvanix.ui.splash

import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.renvanix.R
import com.renvanix.util.ReferralHelper
import timber.log.Timber

class TestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)

        loadAd()
        // Assigned to whatever mRewardedAd holds when loadAd returns.
        mRewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                Timber.d("Ad was shown.")
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Timber.d("Ad failed to show.")
            }

            override fun onAdDismissedFullScreenContent() {
                Timber.d("Ad was dismissed.")
                // A rewarded ad object is shown once, so the reference is dropped after dismissal.
                mRewardedAd = null
            }
        }
    }

    private var referralHelper: ReferralHelper? = null
    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()

        // Results arrive later through this callback; on failure the stored ad is cleared.
        RewardedAd.load(this, "ca-app-pub-3940256099942544/5224354917", adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Timber.d("error: ${adError.message}")
                mRewardedAd = null
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                Timber.d("Ad was loaded.")
                mRewardedAd = rewardedAd
                if (mRewardedAd != null) {
                    // The lambda runs only when the user earns the reward; amount and type come
                    // from the RewardItem.
                    mRewardedAd?.show(this@TestActivity) { rewardItem ->
                        // Handle the reward.
                        val rewardAmount = rewardItem.amount
                        val rewardType = rewardItem.type
                        Timber.d("User earned the reward.")
                    }
                } else {
                    Timber.d("The rewarded ad wasn't ready yet.")
                }
            }
        })
    }

    private var mRewardedAd: RewardedAd? = null
}
