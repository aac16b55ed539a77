/*
 * Shows one comment row: onFinishInflate hides the pick score on the author's icon once the
 * children exist, and update fills the comment text, a relative time and the icon from a Comment.
 * Children are looked up by id and force-unwrapped, so the layout must contain userIcon,
 * commentText and commentStatus or these calls throw.
 */
package com.renvanix.ui.feeds

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.extensions.relativeDate
import com.renvanix.model.Comment
import com.renvanix.ui.global.UserIconView
import com.renvanix.ui.global.UserTagTextView

class FeedItemCommentView : RelativeLayout {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Resolved on every access rather than cached, so it is usable only after inflation has added
     * the child.
     */
    private val userIconView : UserIconView
    get() = this.findViewById(R.id.userIcon)!!

    override fun onFinishInflate() {
        super.onFinishInflate()
        userIconView.hidePickscore = true
    }

    fun update(comment: Comment) {
        with(this.findViewById<UserTagTextView>(R.id.commentText)!!) {
            setComment(comment)
        }

        with(this.findViewById<AppCompatTextView>(R.id.commentStatus)!!) {
            text = comment.time.relativeDate
        }

        userIconView.user = comment.user
    }

}
