/*
 * A SwipeRefreshLayout under the app's own type, with the two constructors needed for code and XML
 * inflation.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * The app's pull-to-refresh container.
 */
class RefreshLayout : SwipeRefreshLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
