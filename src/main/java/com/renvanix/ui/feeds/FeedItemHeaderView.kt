/*
 * Renders the header of a feed entry: author icon and name, category and a short relative time.
 * update(FeedItem) picks a timestamp from the discussion, pick or parlay, stores the author in
 * user, then runs updateInit and updateTime. update(UserPickSummary) sets user and category but
 * leaves the time view as it was. The lateinit user is shared by updateInit and both click paths,
 * so one of the update methods must run before any of them.
 */
package com.renvanix.ui.feeds

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.renvanix.R
import com.renvanix.extensions.relativeDateShort
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.model.FeedItem
import com.renvanix.model.UserHandle
import com.renvanix.model.UserPickSummary
import com.renvanix.ui.CategoryView
import com.renvanix.ui.global.UserIconView
import com.renvanix.ui.profile.ProfileActivity
import com.renvanix.util.Util
import org.joda.time.DateTime

class FeedItemHeaderView : RelativeLayout, View.OnClickListener {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val userIconView : UserIconView
        get() = this.findViewById(R.id.userIcon)!!

    private lateinit var user : UserHandle

    fun update(item: FeedItem) {
        // With no user on the item nothing is changed, and the header keeps whatever it showed
        // before.
        item.user?.let { user ->
            this.user = user
            with(this.findViewById<CategoryView>(R.id.categoryView)!!) {
                update(item)
            }

            var timeOpt: DateTime? = null

            when {
                feedItemHasDiscussion(item) -> {
                    // Latest activity of the discussion, falling back to the creation dates
                    timeOpt = item.discussion?.comment?.time?.let { it } ?: item.getModified()
                    timeOpt = timeOpt ?: item.discussion?.modified
                    timeOpt = timeOpt ?: item.created
                    timeOpt = timeOpt ?: item.discussion?.created
                }
                item.pick != null -> timeOpt = item.pick?.createdDt
                item.parlay != null -> timeOpt = item.parlay?.createdDt
            }

            updateInit()
            // If item.created is also null, updateTime clears the time text.
            updateTime(timeOpt ?: item.created)

            // The listener reads user when the click happens, so it opens the profile of the most
            // recent update even after this view is rebound.
            userIconView.setDoubleClickListener(listener = object : OnClickListener {
                override fun onClick(v: View?) {
                    ProfileActivity.open(context, this@FeedItemHeaderView.user)
                }
            })
        }
    }

    private fun feedItemHasDiscussion(item: FeedItem) = item.discussion != null

    fun update(pickSummary: UserPickSummary) {
        this.user = pickSummary.user
        this.findViewById<CategoryView>(R.id.categoryView)!!.update(pickSummary.getDescription())

        updateInit()
    }

    private fun updateInit() {
        userIconView.user = user

        with(this.findViewById<AppCompatTextView>(R.id.nameView)!!) {
            text = user.fullName
            tag = user
        }

        // Only app users get a clickable name, which is handled by onClick below.
        if(user.isAppUser) {
            this.findViewById<AppCompatTextView>(R.id.nameView)!!.setOnClickListener(this)
        }

    }

    override fun onClick(view: View) {
        ProfileActivity.open(context, user)
    }

    /**
     * A null date falls through to the run block and blanks the time view.
     */
    private fun updateTime(date: DateTime?) {
        date?.let {
            date.relativeDateShort(true).let { relativeTime ->
                this@FeedItemHeaderView.findViewById<AppCompatTextView>(R.id.timeView)!!
                .apply {
                    this.text = relativeTime

                    // When the short relative text equals the new_upper_lbl string it is shown in
                    // green medium weight; any other text gets gray regular, which also resets the
                    // style on a reused view.
                    if(Util.string(R.string.new_upper_lbl) == relativeTime) {
                        this.setTextColor(ContextCompat.getColor(this@FeedItemHeaderView.context, R.color.green))
                        this.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

                    } else {
                        this.setTextColor(ContextCompat.getColor(this@FeedItemHeaderView.context, R.color.medium_gray))
                        this.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
                    }

                }

            }

        } ?: run {
            this.findViewById<AppCompatTextView>(R.id.timeView)!!.text = ""
        }

    }

}
