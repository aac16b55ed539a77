/*
 * Chat bubble view for one Comment. update() lays the bubble and avatar out on the end side for
 * the app user's own messages and on the start side for others. It renders the text either as HTML
 * with tracked link clicks or as linkified plain text, and when a Competition is given it shows a
 * rank badge for the author. The isAppUser flag set by update() is what highlight() and
 * removeHighlight() use to pick the matching bubble background, so update() must run before either
 * of them.
 */
package com.renvanix.ui.social.chat

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.emoji.widget.EmojiTextView

import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.extensions.handleUrlClicks
import com.renvanix.extensions.isHtml
import com.renvanix.extensions.spanSize
import com.renvanix.extensions.spanStyle
import com.renvanix.extensions.toHtml
import com.renvanix.model.Comment
import com.renvanix.model.Competition
import com.renvanix.model.Session
import com.renvanix.ui.global.UserIconView
import com.renvanix.util.Measure
import com.renvanix.util.Util

import android.text.util.Linkify

import timber.log.Timber

class MessageView : FrameLayout {
    private var isAppUser = false

    private val userIconView: UserIconView
        get() = findViewById(R.id.userIcon)!!

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun update(comment: Comment, competition: Competition?) {

        userIconView.hidePickscore = true

        // Both params objects are mutated in place and assigned back to their views further down,
        // which makes the new gravity and margins take effect.
        val iconLayoutParams = userIconView.layoutParams as LayoutParams
        val layoutParams = findViewById<EmojiTextView>(R.id.messageView)!!.layoutParams as LayoutParams

        // A null user counts as another person, so the bubble goes to the start side.
        if (comment.user?.isAppUser == true) {
            isAppUser = true
            iconLayoutParams.gravity = Gravity.END or Gravity.BOTTOM
            layoutParams.gravity = Gravity.END or Gravity.BOTTOM
            // Own messages get MARGIN_LONG on the right and MARGIN_SHORT on the left; the other
            // branch mirrors these values.
            layoutParams.rightMargin = MARGIN_LONG
            layoutParams.leftMargin = MARGIN_SHORT
            findViewById<EmojiTextView>(R.id.messageView)!!.setBackgroundResource(R.drawable.chat_background_right_select)
        } else {
            isAppUser = false
            iconLayoutParams.gravity = Gravity.START or Gravity.BOTTOM
            layoutParams.gravity = Gravity.START or Gravity.BOTTOM
            layoutParams.rightMargin = MARGIN_SHORT
            layoutParams.leftMargin = MARGIN_LONG
            findViewById<EmojiTextView>(R.id.messageView)!!.setBackgroundResource(R.drawable.chat_background_left)
        }


        findViewById<EmojiTextView>(R.id.messageView)!!.text = comment.text
        findViewById<EmojiTextView>(R.id.messageView)!!.text = comment.text.toHtml()
        // HTML text keeps its own links and routes their clicks through the handler below, while
        // plain text instead gets every kind of link that Linkify.ALL detects.
        if (comment.text.isHtml()) {
            findViewById<EmojiTextView>(R.id.messageView)!!.handleUrlClicks {
                // Clicks on the affiliate link are tracked before opening it
                if ("http://www.tracker.example/offer/".equals(it, ignoreCase = true)) {
                    Timber.d("AffiliateClick: $it")
                    Track.event(Event.AffiliateClick, mapOf(
                            Property.propertyValue to "Chat",
                            Property.userID to Session.userId,
                            Property.advertiser to "SampleAdvertiser"
                    ))
                }
                Util.openWeb(it, context)
            }
        } else {
            @Suppress("DEPRECATION")
            Linkify.addLinks(findViewById<EmojiTextView>(R.id.messageView)!!, Linkify.ALL)
        }

        userIconView.user = comment.user
        userIconView.layoutParams = iconLayoutParams
        findViewById<EmojiTextView>(R.id.messageView)!!.layoutParams = layoutParams

        if (competition != null) {

            iconLayoutParams.bottomMargin = MARGIN_BOTTOM
            layoutParams.bottomMargin = MARGIN_BOTTOM

            findViewById<AppCompatTextView>(R.id.rankView)!!.visibility = VISIBLE
            val rankLayout = (findViewById<AppCompatTextView>(R.id.rankView)!!.layoutParams as LayoutParams)

            var rankText = "--"
            var isFrist = false

            // The app user's rank comes from competition.userInfo. Anyone else is matched against
            // activeUsers by userHandle, where the last match wins and no match leaves "--" with a
            // normal badge.
            if (isAppUser) {
                rankLayout.gravity = Gravity.END or Gravity.BOTTOM
                isFrist = competition.userInfo.rankPosition == 1
                rankText = competition.userInfo.rankPosition?.toString() ?: "--"
            } else {
                rankLayout.gravity = Gravity.START or Gravity.BOTTOM
                // map is used only for its side effect on rankText and isFrist; its result is
                // discarded.
                competition.activeUsers.map {
                    if (it.userHandle == comment.user) {
                        isFrist = it.rank == 1
                        rankText = if (it.rank != null) it.rankDisplay else "--"
                    }
                }
            }

            findViewById<AppCompatTextView>(R.id.rankView)!!.setBackgroundResource(if (isFrist) R.drawable.background_rank_first else R.drawable.background_rank)

            // Only ranks longer than two characters get the enlarged bold first character; shorter
            // ones are set as plain text.
            if (rankText.length > 2) {
                // For example, rankPosition 123 gives "123", so its leading "1" becomes bold and
                // 1.2 times larger, while "--" is set as plain text.
                val text = SpannableString(rankText)
                text.spanStyle(Typeface.BOLD, 0, 1)
                text.spanSize(1.2f, 0, 1)
                findViewById<AppCompatTextView>(R.id.rankView)!!.text = text
            } else {
                findViewById<AppCompatTextView>(R.id.rankView)!!.text = rankText
            }

        } else {
            // Without a competition the rank badge is hidden entirely.
            findViewById<AppCompatTextView>(R.id.rankView)!!.visibility = GONE
        }
    }

    fun highlight() {
        // Each of these two methods picks one of two backgrounds for the current side, based only
        // on isAppUser.
        findViewById<EmojiTextView>(R.id.messageView)!!.setBackgroundResource(if (isAppUser) R.drawable.chat_background_right else R.drawable.chat_background_left_select)
    }

    fun removeHighlight() {
        findViewById<EmojiTextView>(R.id.messageView)!!.setBackgroundResource(if (isAppUser) R.drawable.chat_background_right_select else R.drawable.chat_background_left)
    }

    companion object {
        /**
         * Scaled through Measure.densityInt once, when the companion object is first initialized.
         */
        private val MARGIN_LONG = Measure.densityInt(39)
        private val MARGIN_SHORT = Measure.densityInt(20)
        private val MARGIN_BOTTOM = Measure.densityInt(8)
    }
}
