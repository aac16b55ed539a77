/*
 * Fills one list row from a Twitter user, an app user handle or a phone contact. The
 * FindFriendItem overload picks the right overload by subtype. Each overload sets the icon
 * visibility, the follow icon visibility and the name text. A reused row therefore drops what the
 * previous kind of item showed.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.model.Contact
import com.renvanix.model.TwitterUser
import com.renvanix.model.UserHandle
import com.renvanix.ui.social.find.ContactPerson
import com.renvanix.ui.social.find.FindFriendItem
import com.renvanix.ui.social.find.TwitterPerson
import com.renvanix.ui.social.find.UserPerson

class UserListView : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * A getter, so the view is looked up on every access. The layout must contain userIcon, or the
     * non-null assertion throws.
     */
    private val userIconView get() = findViewById<UserIconView>(R.id.userIcon)!!

    fun update(user: TwitterUser) {
        // The imageUrl setter also hides the pickscore, so Twitter users never show one.
        userIconView.imageUrl = user.imageUrl
        findViewById<AppCompatTextView>(R.id.textView)!!.text = user.name
        userIconView.visibility = View.VISIBLE
        findViewById<FollowIcon>(R.id.followIcon)!!.visibility = View.GONE
    }

    fun update(user: UserHandle) {
        // Only this overload stores the item in the row's tag.
        tag = user
        // A row reused from a Twitter user had its pickscore hidden; an app user shows it.
        userIconView.hidePickscore = false
        userIconView.user = user
        findViewById<AppCompatTextView>(R.id.textView)!!.text = user.fullName
        userIconView.visibility = View.VISIBLE
        findViewById<FollowIcon>(R.id.followIcon)!!.visibility = View.VISIBLE
        findViewById<FollowIcon>(R.id.followIcon)!!.initialize(user, false, "find friends")
    }

    fun update(contact: Contact) {
        // Contacts show only a name, with no icon or follow control.
        userIconView.visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.textView)!!.text = contact.name
        findViewById<FollowIcon>(R.id.followIcon)!!.visibility = View.GONE
    }

    fun update(item: FindFriendItem) {
        // A subtype not listed here leaves the row as it was.
        when (item) {
            is ContactPerson -> update(item.contact)
            is UserPerson -> update(item.user)
            is TwitterPerson -> update(item.user)
        }
    }
}
