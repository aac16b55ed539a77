/*
 * Told by a menu fragment when it is shown or destroyed.
 */
package com.renvanix.ui.global

interface BottomMenuListener {
    fun menuToggled(showing: Boolean)
}
