/*
 * Text label naming the category of a discussion, feed item, league, game or free text. Every
 * overload ends in the three-argument update, which sets the color, the text and an optional
 * 16-density-unit left icon. Game labels open GameActivity on click unless GameActivity is already
 * the active activity. The other overloads remove any click listener, so a recycled view keeps no
 * stale link.
 */
package com.renvanix.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.renvanix.R
import com.renvanix.application.OnsideSports
import com.renvanix.global.GameTab
import com.renvanix.model.Discussion
import com.renvanix.model.FeedItem
import com.renvanix.model.Game
import com.renvanix.model.League
import com.renvanix.ui.game.GameActivity
import com.renvanix.util.Measure

class CategoryView : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * The game takes precedence over the league id, and a league id of zero or less gives the
     * general-post label.
     */
    fun update(discussion: Discussion) {
        if (discussion.game != null) {
            update(discussion.game!!)
        } else if (discussion.leagueId > 0) {
            update(League.leagueFor(discussion.leagueId))
        } else {
            update(resources.getString(R.string.generalpost_lbl))
        }
    }

    fun update(item: FeedItem) {
        // The first non-null game is used, checked in this order: the item's own game, then its
        // pick's game, then its discussion's game.
        val game = item.game ?: item.pick?.game ?: item.discussion?.game
        if (game != null) {
            update(game)
        } else if (item.parlay != null) {
            // The leg count is put into the parlay string, so a three-leg parlay formats with "3".
            update(context.getString(R.string.xteamparlay_lbl).format("${item.parlay!!.legs.size}"))
        } else if (item.discussion?.leagueId ?: 0 > 0) {
            update(League.leagueFor(item.discussion?.leagueId ?: 0))
        } else {
            update(resources.getString(R.string.generalpost_lbl))
        }
    }

    fun update(league: League?) {
        // A league without a short name gets empty text, but its grey icon is still passed on.
        val text = if ((league == null) || (league.displayShort == null)) {
            ""
        } else {
            "${league.displayShort} ${context.getString(R.string.posts_lbl)}"
        }
        update(text, league?.getIconGrey(), false)

        setOnClickListener(null)
    }

    fun update(game: Game) {
        // Inside GameActivity the label gets a grey icon and gray text and cannot be clicked,
        // since the game is already open.
        val inGameActivity = OnsideSports.getInstance().activeActivity is GameActivity
        val icon: Drawable? = game.league?.let {
            if (inGameActivity) it.getIconGrey() else it.getIconBlue()
        }

        val sb = SpannableStringBuilder()
        game.league?.let {
            sb.append(it.displayShort).append(": ")
        }

        update(game.versusLong, icon, !inGameActivity)

        if (inGameActivity) {
            setOnClickListener(null)
        } else {

            setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    GameActivity.open(game, GameTab.Feed, context)
                }
            })
        }
    }

    /**
     * Plain text is drawn gray with no icon and cannot be clicked.
     */
    fun update(text: CharSequence?) {
        update(text, false)
        setOnClickListener(null)
    }

    fun update(text: CharSequence?, link: Boolean) = update(text, null, link)

    fun update(text: CharSequence?, drawable: Drawable?, link: Boolean) {
        setTextColor(ContextCompat.getColor(context, if (link) R.color.blue_text_dark else R.color.text_gray))
        setText(text)

        // setCompoundDrawables returns Unit, which is not null, so the elvis branch runs only when
        // there is no drawable and clears any earlier icon.
        drawable?.run {
            setBounds(0, 0, Measure.densityInt(16), Measure.densityInt(16))
            setCompoundDrawables(this, null, null, null)
        } ?: setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }
}
