/*
 * Fills a football drive row with the offense's full team name (with an optional logo), the drive
 * result, a plays/yards/time summary, and the running score. The score appears only when the drive
 * has a result.
 */
package com.renvanix.ui.game.pbp

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView

import com.renvanix.R
import com.renvanix.extensions.addImageFor
import com.renvanix.extensions.secondsToMinutes
import com.renvanix.model.Game
import com.renvanix.model.PBPFootballDrive
import com.renvanix.util.AppConfig
import com.renvanix.util.Measure

class PBPFootballDriveView : LinearLayout {
    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    fun setDrive(drive: PBPFootballDrive, game: Game) {
        // Any drive whose offense short name does not match the home team's is credited to the
        // away team. This includes an unknown or missing name.
        val team = if (game.homeTeam.shortName == drive.offenseShortName) game.homeTeam else game.awayTeam
        findViewById<AppCompatTextView>(R.id.teamView)!!.text = "${team.firstName} ${team.teamName}"
        findViewById<AppCompatTextView>(R.id.resultView)!!.text = drive.resultDisplay

        if (AppConfig.showLogos(game.leagueId)) {
            team.logoUrl?.let { logoUrl ->
                findViewById<AppCompatTextView>(R.id.teamView)!!.addImageFor(logoUrl, Measure.densityInt(20))
            }
        }
        // Only exactly one play is singular: 1 gives "1 play", while 0 or 7 give "0 plays" or "7
        // plays".
        val playsText = if (drive.noOfPlays == 1) "play" else "plays"
        findViewById<AppCompatTextView>(R.id.driveStatusView)!!.text = "${drive.noOfPlays} $playsText, ${drive.yardsGained} yds, ${drive.driveSpan.secondsToMinutes}"

        // A blank result sets the score text to empty rather than leaving it unchanged, so no
        // score from earlier content stays visible.
        if (!drive.resultDisplay.isBlank()) {
            findViewById<AppCompatTextView>(R.id.scoreView)!!.text = "${game.awayTeam.shortName}: ${drive.scoreAway}  ${game.homeTeam.shortName}: ${drive.scoreHome}"
        } else {
            findViewById<AppCompatTextView>(R.id.scoreView)!!.text = ""
        }
    }
}
