/*
 * Supplies the fragment that BottomMenuLayout adds when its menu opens.
 */
package com.renvanix.ui.global

interface BottomMenuDelegate {
    fun getMenuFragment() : BottomMenuFragment
}
