/*
 * Shows one affiliate ad card in the game feed and sends a tap to a rewards offer, a rewarded
 * video or an external link. Inflation triggers preloading of both ad sources, and later assigning
 * affiliateAd binds the icon, styled title, offer texts and click handler. The layout must contain
 * every referenced id, since each lookup is forced with !!.
 */
package com.renvanix.ui.game.feed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.extensions.spanColor
import com.renvanix.extensions.spanFont
import com.renvanix.model.AffiliateAd
import com.renvanix.util.AdMobManager
import com.renvanix.util.TapJoyManager

import timber.log.Timber

class GameFeedAffiliateAdView: FrameLayout {

  /**
   * Assigning null stores it but leaves the views and click listener from the previous ad in
   * place, while a non-null value rebinds everything immediately.
   */
  var affiliateAd: AffiliateAd? = null
    set(value) {
      field = value
      value?.let {
        updateViews(it)
      }
    }

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet): super(context, attrs)

  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr)

  override fun onFinishInflate() {
    super.onFinishInflate()
    // Runs once the layout's children exist, so the TapJoy placement and the AdMob ad for the
    // "feed" slot are being prepared before the first tap asks to show them.
    initRewards()
  }

  fun updateViews(affiliateAd: AffiliateAd) {
    Timber.d("ad postion GameFeedAffiliateAdView ")
    findViewById<AppCompatImageView>(R.id.adIconView)!!.setImageResource(affiliateAd.drawableFeedRes)
    val spannable = SpannableString("${affiliateAd.label}\n${affiliateAd.feedTagLine}").apply {
      //title
      spanFont("sans-serif-medium", 0, affiliateAd.label.length)
      spanColor(R.color.blue_text_dark,0, affiliateAd.label.length)
      // tag line
      val blockStartIndex = indexOf("$")
      val blockEndIndex = indexOf(" ", blockStartIndex)
      spanColor(R.color.green,blockStartIndex, blockEndIndex)
      spanFont("sans-serif-medium", blockStartIndex, blockEndIndex)


    }
    findViewById<AppCompatTextView>(R.id.titleView)!!.text = spannable
    findViewById<AppCompatTextView>(R.id.textView)!!.text = affiliateAd.feedOffer
    findViewById<AppCompatTextView>(R.id.buttonView)!!.text = affiliateAd.feedCallToAction
    findViewById<AppCompatTextView>(R.id.disclaimerView)!!.text = affiliateAd.disclaimer
    // Each call replaces the previous listener, so a tap always follows the most recently bound
    // ad.
    setOnClickListener {
      when(affiliateAd) {
        AffiliateAd.Reward -> TapJoyManager.showContent(context, "feed")
        // The context is cast to Activity here, so this branch requires the view to have been
        // inflated with an Activity context.
        AffiliateAd.RewardedVideo -> AdMobManager.showAd(context as Activity, "feed", Event.BankrollVideoClick, "")
        else -> it.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(affiliateAd.link)))
      }
    }
  }

  private fun initRewards() {
    TapJoyManager.initTapJoyPlacement { }
    AdMobManager.loadAd(context, "feed", event = Event.BankrollVideoClick, leagueName = "")
  }
}
