/*
 * Launches the app with different link data written to the cache and checks who ends up signed in.
 * An unmatched link, or one with an unknown id, gives the normal start with nobody signed in. A
 * matched link with a known id signs in that web-app user, opens the tabs and then the
 * subscription offer, whose purchase is cancelled. A later launch without a link keeps the same
 * user and shows no offer. The cases must run in this order, because each launch depends on the
 * session left by the one before.
 */
package com.renvanix.ui.splash

import androidx.recyclerview.widget.RecyclerView
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.model.Session
import com.renvanix.persistence.AppCache
import com.renvanix.ui.activities.BaseTabBarActivity
import com.renvanix.ui.auth.AuthActivity
import com.renvanix.ui.nux.NuxActivity
import com.renvanix.ui.onsidePlus.OnsidePlusSubscribeModalActivity
import com.renvanix.ui.picks.PickFlow
import com.renvanix.ui.store.StoreFlow
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowChoreographer

/** The start from a web-app link: the referring data that Branch matched signs in the web-app user it names. */
class WebAppLinkTest : AppTest() {
    /** The host's part: the referring data the Branch SDK stores when the app opens (its servers are not here). */
    private fun openedWith(vararg data: Pair<String, Any>) {
        // Replaces the cached referring data with a JSON object of just the given pairs, so each
        // launch sees only what is passed here.
        AppCache.branchData = JSONObject(mapOf(*data)).toString()
    }

    @Test
    fun aMatchedLinkSignsInItsWebAppUserAndOffersTheSubscriptionOnce() {
        // frames advance only with the clock: the tabs' repeating coach-mark pulse
        ShadowChoreographer.setPaused(true)
        AppHost.createAccount("web@example.com", "Wendy Web")
        val web = AppHost.server.state.byEmail("web@example.com")!!
        val wid = AppHost.server.webAppId("web@example.com")

        // a link Branch did not match, or one with a wid the web app does not know: the normal start, no one signed in
        listOf(listOf("+match_guaranteed" to false, "wid" to wid), listOf("+match_guaranteed" to true, "wid" to "web0")).forEach {
            openedWith(*it.toTypedArray())
            val start = AppHost.launch()
            assertTrue(start.javaClass.name, start is NuxActivity || start is AuthActivity)
            assertFalse(Session.hasLoggedInAccount)
        }

        // a matched link with a known wid: the tabs, signed in as that user
        openedWith("+match_guaranteed" to true, "wid" to wid, "+clicked_branch_link" to true)
        val tabs = AppHost.launch()
        assertTrue(tabs.javaClass.name, tabs is BaseTabBarActivity)
        // The session's user is the existing account behind the id.
        assertEquals(web.id, Session.userId)
        // a second later, the subscribe offer: the premium product the server sells, at its price from Play
        AppHost.idle()
        // The offer is a separate activity started over the tabs, reached by following it.
        val offer = AppHost.follow(tabs)
        assertEquals(OnsidePlusSubscribeModalActivity::class.java, offer.javaClass)
        // Laying out the list makes its first row exist; that row carries the product name and the
        // price text.
        val row = PickFlow.laidOut(offer.findViewById<RecyclerView>(R.id.list)!!).getChildAt(0)
        assertEquals("Day Pass" to "Buy for $1.99", StoreFlow.offer(row))

        // subscribing without approval: Play cancels, the user stays unpaid
        row.performClick()
        AppHost.settle(offer)
        // No subscription is stored for the user, and the session still lacks the subscription
        // flag.
        assertTrue(web.subscriptions.isEmpty())
        assertFalse(Session.user.hasBestBetsSubscription)

        // the next start, with no link: the same user, no offer
        openedWith("+clicked_branch_link" to false, "+is_first_session" to false)
        // Launching again with link data that records no click keeps the stored session; after
        // idling, whatever screen opens must not be the offer.
        val next = AppHost.launch()
        AppHost.idle()
        val shown = AppHost.follow(next)
        assertEquals(web.id, Session.userId)
        assertFalse(shown.javaClass.name, shown is OnsidePlusSubscribeModalActivity)
    }
}
