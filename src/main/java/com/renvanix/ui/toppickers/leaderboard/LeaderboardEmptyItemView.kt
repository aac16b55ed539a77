/*
 * A LinearLayout with no behaviour of its own. Its three constructors only forward to the
 * platform's, so it can be built in code or inflated from XML with attributes and a style.
 */
package com.renvanix.ui.toppickers.leaderboard

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * Stands in the leaderboard's own-user row while the user has made no pick yet; its text comes from
 * the layout that holds it.
 */
class LeaderboardEmptyItemView : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )
}
