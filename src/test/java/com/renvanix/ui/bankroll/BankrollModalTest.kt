package com.renvanix.ui.bankroll

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.ui.picks.PickFlow
import com.renvanix.ui.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class BankrollModalTest : AppTest() {
    /** Opens the user's profile from the toolbar (it reloads the user); returns the last screen opened. */
    private fun profile(home: Activity): Activity {
        home.findViewById<View>(R.id.toolbarProfileLayout)!!.performClick()
        return AppHost.settle(home)
    }

    @Test
    fun winningsModalShowsOnceForPicksSettledSinceTheLastLoad() {
        val email = "winner@example.com"
        val home = AppHost.newUser(email)
        // a load of the user dates the bankroll (the app sends that date back on the next load)
        profile(home).finish()
        // from another device: Bills +1.5 for 3 units ($30 at -110); the Bills win 27-20
        PickFlow.httpPick(AppHost.httpSession(email), 90041, "home", 3)
        AppHost.server.finishGame(9004, 27, 20)

        // the next load brings the winnings settled since: the modal opens
        val modal = profile(home)
        assertEquals(BankrollWinningModalActivity::class.java, modal.javaClass)
        assertEquals("You won 1 bet for ", modal.findViewById<TextView>(R.id.betLabel)!!.text.toString())
        modal.findViewById<View>(R.id.buttonAccept)!!.performClick()
        AppHost.settle(modal)

        // loaded again, there are no winnings left to show: no modal, neither winnings nor welcome
        assertEquals(ProfileActivity::class.java, profile(home).javaClass)
    }
}
