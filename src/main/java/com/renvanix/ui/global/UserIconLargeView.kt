/*
 * Concrete large avatar: Picasso loads the picture into the circular image view, with the default
 * profile drawable as placeholder and on error. It also sets the user's tachometer ring drawable
 * and shows the total pickscore as text, falling back to empty or dash values when no user is set.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class UserIconLargeView : UserIcon {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun updateImage(url: String?) {
        Picasso.get().load(url)
            .placeholder(R.drawable.user_profile_default)
            .error(R.drawable.user_profile_default)
            .into(findViewById<CircleImageView>(R.id.profileImageView))

        // Falls back to profile_tach_empty when user or its tachometerRes is null.
        findViewById<AppCompatImageView>(R.id.pickscoreCircle)!!.setImageResource(user?.tachometerRes ?: R.drawable.profile_tach_empty)
    }

    override fun updatePickscore() {
        // Shows "-" when there is no user or no pickscore; a total of 87 shows as "87".
        findViewById<AppCompatTextView>(R.id.pickScoreView)!!.text = user?.pickscoreTotal?.toString() ?: "-"
    }
}
