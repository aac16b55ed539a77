/*
 * On click, casts the item to TeamItem, so any other Item throws ClassCastException, then opens
 * TeamActivity for its team using the text view's context.
 */
package com.renvanix.ui.league.standings

import android.view.View
import android.widget.TextView
import com.renvanix.model.Team
import com.renvanix.ui.team.TeamActivity

internal class TeamClickListener (
	private val item: StandingsChildFragment.Item,
	private val textView: TextView
) : View.OnClickListener {
	override fun onClick(view: View?) {
		val team: Team = (item as StandingsChildFragment.TeamItem).team
		TeamActivity.open(team, textView.context)
	}
}
