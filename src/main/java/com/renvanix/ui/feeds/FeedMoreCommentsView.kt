/*
 * A text row whose update replaces the whole text with the caller's label; the caller builds the
 * count wording.
 */
package com.renvanix.ui.feeds

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The "n more comments" row a feed discussion shows above its newest responses.
 */
class FeedMoreCommentsView : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun update(label: String) {
        text = label
    }
}
