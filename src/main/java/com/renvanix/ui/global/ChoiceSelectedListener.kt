/*
 * Callback receiving the value of the newly selected filter choice.
 */
package com.renvanix.ui.global

interface ChoiceSelectedListener {
    fun onChoiceSelected(choiceValue: String)
}
