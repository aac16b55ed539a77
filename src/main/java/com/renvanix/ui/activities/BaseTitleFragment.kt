/*
 * Sets the toolbar title on every resume, so that among several fragments in one activity, the one
 * in front owns the title.
 */
package com.renvanix.ui.activities

import com.renvanix.ui.global.BaseFragment

/**
 * A [BaseFragment] shown inside a [BaseToolbarActivity] that puts its own title on the activity's
 * toolbar while it is resumed.
 */
abstract class BaseTitleFragment : BaseFragment() {

    /**
     * The toolbar title for this fragment; null leaves the toolbar's title as it is.
     */
    open val title: String? = null

    override fun onResume() {
        super.onResume()
        // If getBaseTitleActivity gives null, the title is not set.
        title?.let { getBaseTitleActivity()?.toolbar?.title = it }
    }
}
