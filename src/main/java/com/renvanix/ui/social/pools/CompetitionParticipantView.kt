/*
 * Fills one participant row of a competition. setParticipant picks a branch by runtime type:
 * active members get a rank or winner badge, a net score, and an owner mark if they started the
 * competition, while any other member gets blank rank and net text. Each branch sets the
 * visibility of every view it shows or hides, including rankView, rankWinnerView, ownerIconView
 * and userBorder, so the same view can be rebound from one kind of member to the other. Colors are
 * read from resources on each access.
 */
package com.renvanix.ui.social.pools

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.renvanix.R
import com.renvanix.extensions.toStars
import com.renvanix.extensions.toStarsWithColor
import com.renvanix.model.Competition
import com.renvanix.ui.global.UserIconView

class CompetitionParticipantView : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * These getters resolve the color from the current context on every call rather than caching
     * it.
     */
    private val green: Int
        get () = ContextCompat.getColor(context, R.color.green)
    private val grey: Int
        get () = ContextCompat.getColor(context, R.color.text_medium_gray)
    private val lightGrey: Int
        get() = ContextCompat.getColor(context, R.color.text_light_gray)
    private val userIconView: UserIconView
        get() {
            return findViewById<View>(R.id.userIcon) as UserIconView
        }

    fun setParticipant(user: Competition.CompetitionUser, competition: Competition) {
        // Only ActiveUser carries rank and score data here; every other CompetitionUser subtype
        // goes down the pending path.
        if (user is Competition.ActiveUser) {
            setActiveParticipant(user, competition)
        } else {
            setPendingParticipant(user)
        }
    }

    private fun setActiveParticipant(user: Competition.ActiveUser, competition: Competition) {
        userIconView.hidePickscore = true
        userIconView.user = user.userHandle
        // The badge needs both a completed competition and rank 1; a rank-1 user in a running
        // competition still gets the text rank.
        if (competition.isCompleted && user.rank == 1) {
            findViewById<AppCompatImageView>(R.id.rankWinnerView)!!.visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.rankView)!!.visibility = View.GONE
        } else {
            findViewById<AppCompatTextView>(R.id.rankView)!!.text = user.rankDisplay
            // Users flagged isAppUser get a green rank, everyone else grey.
            findViewById<AppCompatTextView>(R.id.rankView)!!.setTextColor(if (user.userHandle.isAppUser) green else grey)
            findViewById<AppCompatImageView>(R.id.rankWinnerView)!!.visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.rankView)!!.visibility = View.VISIBLE
        }
        findViewById<AppCompatTextView>(R.id.nameView)!!.text = user.userHandle.fullName
        findViewById<View>(R.id.userBorder)!!.visibility = if (user.userHandle.isAppUser) View.VISIBLE else View.GONE

        // Priority is netStars, then atRisk, then "--". The let block returns Unit, which is never
        // null, so the elvis branch runs only when netStars itself is null.
        user.netStars?.let {
            findViewById<AppCompatTextView>(R.id.netView)!!.text = it.toStarsWithColor
        } ?: if (user.atRisk != null) {
            // At-risk stars use the light grey color so they stand apart from a settled net score.
            findViewById<AppCompatTextView>(R.id.netView)!!.text = user.atRisk.toStars
            findViewById<AppCompatTextView>(R.id.netView)!!.setTextColor(lightGrey)
        } else {
            findViewById<AppCompatTextView>(R.id.netView)!!.text = "--"
            findViewById<AppCompatTextView>(R.id.netView)!!.setTextColor(grey)
        }

        // Compared with equals, so the owner mark shows only when this participant's handle equals
        // the competition's starter.
        findViewById<AppCompatTextView>(R.id.ownerIconView)!!.visibility = if (competition.startedByUser != user.userHandle) View.GONE else View.VISIBLE
    }

    private fun setPendingParticipant(user: Competition.CompetitionUser) {
        findViewById<AppCompatImageView>(R.id.rankWinnerView)!!.visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.rankView)!!.visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.ownerIconView)!!.visibility = View.GONE

        userIconView.hidePickscore = true
        userIconView.user = user.userHandle
        // Pending rows keep rankView visible but with empty text, and netView is likewise blanked.
        findViewById<AppCompatTextView>(R.id.rankView)!!.text = ""
        findViewById<AppCompatTextView>(R.id.nameView)!!.text = user.userHandle.fullName
        findViewById<AppCompatTextView>(R.id.netView)!!.text = ""
        findViewById<View>(R.id.userBorder)!!.visibility = if (user.userHandle.isAppUser) View.VISIBLE else View.GONE
    }

}
