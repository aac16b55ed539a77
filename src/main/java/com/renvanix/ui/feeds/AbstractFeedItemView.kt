/*
 * Base of the feed row views. A subclass supplies its header view and fills itself from a FeedItem
 * in update, so a row of any kind is filled through the same two members.
 */
package com.renvanix.ui.feeds

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.renvanix.model.FeedItem

/**
 * A row of a feed: a [FeedItemHeaderView] on top of the item's own content.
 */
abstract class AbstractFeedItemView : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /** The header of the row (user, time, menu). */
    abstract val feedHeaderView: FeedItemHeaderView

    /** Shows [item] in the row. */
    abstract fun update(item: FeedItem)
}
