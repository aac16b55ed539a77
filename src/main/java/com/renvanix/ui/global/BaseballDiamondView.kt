/*
 * Draws a baseball game's count and which bases hold runners, and makes itself visible once
 * updated. update returns early for games whose state is not GameStateBaseball, so the view then
 * keeps its previous content and visibility.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.renvanix.R
import com.renvanix.model.Game
import com.renvanix.model.game.GameStateBaseball

class BaseballDiamondView : FrameLayout {
    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle)

    fun update(game: Game, @ColorRes countColor: Int? = null) {
        val gameState = game.gameState as? GameStateBaseball ?: return

        // A null short status clears the count text rather than leaving the old value.
        findViewById<AppCompatTextView>(R.id.baseballCount)!!.text = gameState.gameStateShortStatus ?: ""

        findViewById<AppCompatImageView>(R.id.firstBase)!!.isVisible = gameState.runnerOnFirst
        findViewById<AppCompatImageView>(R.id.secondBase)!!.isVisible = gameState.runnerOnSecond
        findViewById<AppCompatImageView>(R.id.thirdBase)!!.isVisible = gameState.runnerOnThird

        // Without a colour argument the count keeps whatever text colour it already had.
        countColor?.let {
            findViewById<AppCompatTextView>(R.id.baseballCount)!!.setTextColor(ContextCompat.getColor(context, it))
        }

        isVisible = true
    }
}
