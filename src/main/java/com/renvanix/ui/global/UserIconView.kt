/*
 * Shows a circular profile image loaded with Picasso, a segment-tinted pickscore ring and a
 * pickscore label, as a subclass of UserIcon. Setting imageUrl loads the image and then hides the
 * pickscore. Setting hidePickscore refreshes the label at once. updateImage and updatePickscore
 * are overrides, so the base class can also call them. After the first layout, an icon narrower
 * than 40dp gets 2dp margins around its image.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.extensions.onGlobalLayout
import com.renvanix.model.UserHandle
import com.renvanix.util.Measure
import com.renvanix.util.PickscoreSegment
import com.renvanix.util.Util
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class UserIconView : UserIcon {
    companion object {
        /**
         * Converted to pixels once, from 2dp and 3dp.
         */
        private val marginSmall = Measure.densityInt(2)
        private val marginRegular = Measure.densityInt(3)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Small icons get thinner margins around the profile image
        onGlobalLayout {
            // For example, at density 2 the threshold is 80px, so a 70px icon gets 4px margins.
            // Nothing here puts the margins back for a wider icon.
            if (width < Measure.densityInt(40)) {
                val profileView = findViewById<CircleImageView>(R.id.profileImageView)!!
                val layout = profileView.layoutParams as ViewGroup.MarginLayoutParams
                layout.setMargins(marginSmall, marginSmall, marginSmall, marginSmall)
                // Reassigning layoutParams makes the view request a new layout, so the changed
                // margins take effect.
                profileView.layoutParams = layout
            }
        }
    }

    /**
     * The setter refreshes the label right away, so a caller only needs to set the flag.
     */
    var hidePickscore = false
        set(value) {
            field = value
            updatePickscore()
        }

    /**
     * The image is loaded first. Then hidePickscore is set to true, which runs updatePickscore and
     * hides the label.
     */
    var imageUrl: String? = null
        set(value) {
            field = value
            updateImage(value)
            hidePickscore = true
        }

    override fun updateImage(url: String?) {
        // Cancelling first stops an earlier load, still in flight for this reused view, from
        // replacing the default image later.
        if (url.isNullOrBlank()) {
            Picasso.get().cancelRequest(findViewById<CircleImageView>(R.id.profileImageView)!!)
            findViewById<CircleImageView>(R.id.profileImageView)!!.setImageResource(R.drawable.user_profile_default)
        } else {
            // The default drawable is shown while loading and also if the load fails.
            Picasso.get().load(url).placeholder(R.drawable.user_profile_default).error(R.drawable.user_profile_default).into(
                findViewById<CircleImageView>(R.id.profileImageView))
        }

        // This runs on both branches. Without a user, segment 0 picks the ring style.
        val icon = Util.styledDrawableIcon(R.drawable.circle_user_pickscore, PickscoreSegment.styleRes(user?.segment ?: 0))
        findViewById<AppCompatImageView>(R.id.pickscoreCircle)!!.setImageDrawable(icon)
    }

    override fun updatePickscore() {
        findViewById<AppCompatTextView>(R.id.pickScoreView)!!.visibility = if (hidePickscore) View.GONE else View.VISIBLE
        // Shows "-" when there is no user or no pickscore total.
        findViewById<AppCompatTextView>(R.id.pickScoreView)!!.text = user?.pickscoreTotal?.toString() ?: "-"
    }
}
