/*
 * Loads the away and home team logos through Picasso into the two circular image views, taking the
 * teams either from a Game or directly.
 */
package com.renvanix.ui.global

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.renvanix.R
import com.renvanix.model.Game
import com.renvanix.model.Team
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

class GameIconView : FrameLayout {
	constructor(context: Context) : super(context)
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

	fun update(game: Game) {
		update(game.awayTeam, game.homeTeam);
	}

	/**
	 * Loads are asynchronous, and Picasso replaces a pending request for the same ImageView with
	 * the newer one.
	 */
	fun update(awayTeam: Team, homeTeam: Team) {
		Picasso.get().load(awayTeam.logoUrl).into(findViewById<CircleImageView>(R.id.awayTeamImageView))
		Picasso.get().load(homeTeam.logoUrl).into(findViewById<CircleImageView>(R.id.homeTeamImageView))
	}
}
