/*
 * Row view for one chat thread in a list. Assigning thread refreshes the background, title,
 * avatar, timestamp and last-message preview from that MessageThread. Unread threads get a
 * light-blue background. The avatar switches between a single-user icon and a group icon depending
 * on how many users the thread supplies for its image.
 */
package com.renvanix.ui.social.chat

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.util.AttributeSet
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.renvanix.R
import com.renvanix.extensions.shortDateRelative
import com.renvanix.extensions.spanStyle
import com.renvanix.model.MessageThread
import com.renvanix.ui.global.UserIconView

class MessageListView : RelativeLayout {
    private val userIconView: UserIconView
        get() = findViewById(R.id.userIcon)!!
    var thread: MessageThread? = null
        set(value) {
            field = value
            updateViews()
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private fun updateViews() {

        // A null thread leaves every child view as it was.
        thread?.let {

            setBackgroundColor(ContextCompat.getColor(context, if (it.isUnread) R.color.highlight_background_light_blue else R.color.white))

            findViewById<AppCompatTextView>(R.id.titleView)!!.text = it.title

            // Exactly one user shows the single icon; zero or several users both fall through to
            // the group icon.
            if (it.usersForImage.size == 1) {
                userIconView.visibility = VISIBLE
                findViewById<MessageListIconFetchableImageView>(R.id.userGroupIcon)!!.visibility = GONE
                userIconView.user = it.usersForImage.first()
            } else {
                userIconView.visibility = GONE
                findViewById<MessageListIconFetchableImageView>(R.id.userGroupIcon)!!.visibility = VISIBLE
                findViewById<MessageListIconFetchableImageView>(R.id.userGroupIcon)!!.setUsers(it.usersForImage)
            }

            findViewById<AppCompatTextView>(R.id.timeView)!!.text = it.modifiedDt?.shortDateRelative

            if (it.lastMessage != null) {
                if (it.lastMessage!!.user.isAppUser) {
                    val lastMessageText = SpannableString(context.getString(R.string.me_lbl) + ": " + it.lastMessage!!.text)
                    // The bold span covers characters 0 to 3 of the combined text, whatever the
                    // label's length.
                    lastMessageText.spanStyle(Typeface.BOLD, 0, 3)
                    findViewById<AppCompatTextView>(R.id.textView)!!.text = lastMessageText
                } else {
                    findViewById<AppCompatTextView>(R.id.textView)!!.text = it.lastMessage!!.text
                }
            } else {
                findViewById<AppCompatTextView>(R.id.textView)!!.text = ""
            }
        }

    }
}
