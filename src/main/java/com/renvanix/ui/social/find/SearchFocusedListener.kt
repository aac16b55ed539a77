/*
 * Callback reporting whether a search field gained or lost focus.
 */
package com.renvanix.ui.social.find

interface SearchFocusedListener {

    fun onSearchFocusChange(focused: Boolean): Unit
}
