/*
 * Describes a fixed set of affiliate promotions, each mapping to a tracking link, display text, a
 * disclaimer and icon resources through exhaustive when expressions. Calling track sends an
 * affiliate-click analytics event for the current session user. The companion object rotates
 * through the entries in declaration order for the game feed. It remembers the last entry returned
 * in a single companion field shared by every caller.
 */
package com.renvanix.model

import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track

enum class AffiliateAd {
    BetStats,
    Reward,
    RewardedVideo,
    PrizePicks;

    /**
     * Sends the given location string and the current session user id with the click event; the
     * entry itself is not included in the event.
     */
    fun track(loc: String) {
        Track.event(Event.AffiliateClick, mapOf(
                Property.propertyValue to loc,
                Property.userID to Session.userId
        ))
    }


    val link get() = when(this) {
        BetStats, Reward, RewardedVideo -> "https://www.ltgctrk.com/28KL6/TZW7X1/"
        PrizePicks -> "http://www.ltgctrk.com/ZZ2GX/2LNPG374/"
    }

    val label get() = when(this) {
        BetStats -> "PointsBet"
        Reward -> "Earn FREE Bankroll"
        RewardedVideo -> "Watch Video"
        PrizePicks -> "PrizePicks Exclusive Offer"
    }

    val feedOffer get() = when(this) {
        BetStats -> "Two risk-free bets up to $200. Start today! "
        Reward -> "Complete rewarded ads to earn free bankroll.\nLots of offers to choose from.  Learn more! "
        RewardedVideo -> "Watch a short video, and earn FREE bankroll!"
        PrizePicks -> "Simply select between 2 and 5 players and win up to 10x your money on today’s games! Learn more."
    }

    val feedTagLine get() = when(this) {
        BetStats -> "$200 on SIGN UP in risk-free bets "
        Reward -> "Get up to $50,000 or more in Bankroll "
        RewardedVideo -> "Get up to $25 Bankroll FREE "
        PrizePicks -> "New Player 100% Deposit Match "
    }

    val feedCallToAction get() = when(this) {
        BetStats -> "Sign Up Now"
        Reward, RewardedVideo -> "Earn FREE Bankroll Now"
        PrizePicks -> "Claim My Deposit Match"
    }

    val disclaimer get() = when(this) {
        BetStats -> "Must be 21 •  NJ, IN, CO Only • Gambling Problem? Call 1-800-GAMBLER"
        Reward, RewardedVideo, PrizePicks -> ""
    }

    val drawableRes: Int get() = when(this) {
        BetStats -> R.drawable.logo_pointsbet
        Reward, PrizePicks -> R.drawable.ic_dollar_circle
        RewardedVideo -> R.drawable.ic_video_icon_feed

    }

    /**
     * Differs from drawableRes only for BetStats, which uses a feed-specific logo.
     */
    val drawableFeedRes: Int get() = when(this) {
        BetStats -> R.drawable.logo_pointsbet_feed
        Reward, PrizePicks -> R.drawable.ic_dollar_circle
        RewardedVideo -> R.drawable.ic_video_icon_feed
    }

    companion object {

        /**
         * Holds the entry returned by the previous call; null until the first call, so the first
         * feed ad is always the first entry.
         */
        private var lastGameFeedShown: AffiliateAd? = null

        /**
         * Returns the entry after the last one shown, wrapping to the start. For example, after
         * PrizePicks (ordinal 3), nextIndex is 4, which equals values().size, so index falls back
         * to 0 and BetStats is returned.
         */
        fun getAdForGameFeed(): AffiliateAd {
            val index = lastGameFeedShown?.let { last ->
                val nextIndex = last.ordinal + 1
                if(nextIndex < values().size) {
                    return@let nextIndex
                }
                0
            } ?: 0
            val ad = values()[index]
            lastGameFeedShown = ad
            return ad
        }
    }
}
