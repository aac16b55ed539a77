package com.renvanix.ui.global.navbar

/**
 * Receives the position of the tapped navigation bar item; each listener decides what that
 * position opens.
 */
interface NavBarListener
{
    /**
     * This function is used to listen for click events from the navigation bar.
     *
     * @param idx position of the item clicked
     */
    fun onNavBarItemSelected(idx: Int)
}
