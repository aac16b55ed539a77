/*
 * Shows a game's football field position and play detail, and hides itself when the game has no
 * football state, yard line or detail. Redzone games get the red-zone background and text color on
 * fieldView, and other games get the regular ones. The layout must contain fieldView and
 * fieldDetails children.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.renvanix.R
import com.renvanix.model.Game
import com.renvanix.model.game.GameStateFootball
import com.renvanix.util.Measure

class FootballGridView : FrameLayout {
	private val footballBounds = Measure.densityInt(20)

	constructor(context: Context) : super(context)
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

	/**
	 * detailsColor is a color resource id; the default -1 leaves the details text color as it is.
	 */
	fun update(game: Game, detailsColor: Int = -1) {
		val football = (game.gameState as? GameStateFootball)

		// A non-football state yields null here, which isNullOrEmpty counts as empty, so past this
		// return football is non-null and the !! below cannot throw.
		if (football?.currentYardLine.isNullOrEmpty() || football?.getFootballDetail().isNullOrEmpty()) {
			visibility = View.GONE
			return
		}

		if (football!!.isRedzone()) {
			findViewById<AppCompatTextView>(R.id.fieldView)!!.setBackgroundResource(R.drawable.score_cell_football_status_redzone)
			findViewById<AppCompatTextView>(R.id.fieldView)!!.setTextColor(ContextCompat.getColor(context, R.color.football_field_redzone))
		} else {
			findViewById<AppCompatTextView>(R.id.fieldView)!!.setBackgroundResource(R.drawable.score_cell_football_status_regular)
			findViewById<AppCompatTextView>(R.id.fieldView)!!.setTextColor(ContextCompat.getColor(context, R.color.football_field_normal))
		}

		findViewById<AppCompatTextView>(R.id.fieldView)!!.text = football.currentYardLine
		findViewById<AppCompatTextView>(R.id.fieldDetails)!!.text = football.getFootballDetail()
		if(detailsColor != -1) findViewById<AppCompatTextView>(R.id.fieldDetails)!!.setTextColor(ContextCompat.getColor(context, detailsColor));

		// Visibility is set back explicitly because an earlier update may have hidden this view.
		visibility = View.VISIBLE
	}
}
