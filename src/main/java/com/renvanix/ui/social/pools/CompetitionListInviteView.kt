/*
 * Shows one competition invite row: the starter's avatar, a message made of the starter's tappable
 * name and, if present, the discussion comment, plus the competition's picture, name and dates.
 * setCompetition stores the value and redraws every child view at once, and getCompetition returns
 * whatever was last stored. Child views are looked up by id on each redraw, so the layout with
 * these ids must be inflated before a competition is set.
 */
package com.renvanix.ui.social.pools

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.Competition
import com.renvanix.ui.global.RenvanixClickableSpan
import com.renvanix.ui.global.UserIconView
import com.renvanix.ui.profile.ProfileActivity
import com.squareup.picasso.Picasso

class CompetitionListInviteView : RelativeLayout {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private val userIconView: UserIconView
        get() {
            // Looked up on every access rather than cached; the cast throws if the view with this
            // id is not a UserIconView.
            return findViewById<View>(R.id.userIcon) as UserIconView
        }

    private var competition: Competition? = null

    fun getCompetition(): Competition? {
        return competition
    }

    /**
     * Passing null stores null, but updateViews then does nothing, so the previously drawn content
     * stays on screen.
     */
    fun setCompetition(value: Competition?) {
        competition = value
        updateViews()
    }

    private fun updateViews() {
        competition?.let {
            val user = it.startedByUser
            userIconView.user = user

            val messageSpannable = SpannableStringBuilder(user.fullName)
            // The inner it shadows the competition and is the comment text. For example, "Ann Lee"
            // with comment "Join us" becomes "Ann Lee: Join us"; with no comment only the name
            // shows.
            it.userInfo.discussion?.comment?.text?.let {
                messageSpannable.append(": ").append(it)
            }

            // The span covers only the first fullName.length characters, so only the name opens
            // the profile and the comment text is not clickable.
            messageSpannable.setSpan(object : RenvanixClickableSpan() {
                override fun onClick(widget: View) {
                    ProfileActivity.open(context, user)
                }
            }, 0, user.fullName.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            findViewById<AppCompatTextView>(R.id.messageView)!!.apply {
                text = messageSpannable
                // Without LinkMovementMethod the clickable span would not receive taps.
                movementMethod = LinkMovementMethod.getInstance()
            }

            Picasso.get().load(it.picture).into(findViewById<AppCompatImageView>(R.id.pictureView))
            findViewById<AppCompatTextView>(R.id.nameView)!!.text = it.name
            findViewById<AppCompatTextView>(R.id.datesView)!!.text = it.datesDisplay

            // Each redraw replaces the listener, which captures the competition from that redraw.
            findViewById<RelativeLayout>(R.id.competitionLayout)!!.setDoubleClickListener(View.OnClickListener { view ->
                CompetitionActivity.open(it, view.context)
            })
        }
    }

}
