/*
 * Walks the first-run pages with the Next and Previous buttons and checks that Get started opens
 * the auth screen on sign-up. press idles the main looper for two seconds after each tap so the
 * list's scroll can finish. The current page is the first fully visible item of the list's
 * LinearLayoutManager.
 */
package com.renvanix.ui.nux

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.ui.auth.AuthActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class NuxTest : AppTest() {
    /** The Next button pages through the seven pages and stops at the last; Get started opens sign-up. */
    @Test
    fun nextPagesThroughToTheLastPageAndGetStartedOpensSignUp() {
        val nux = AppHost.launch() as NuxActivity
        val list = nux.findViewById<RecyclerView>(R.id.list)!!
        fun press(id: Int) {
            nux.findViewById<View>(id)!!.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
        fun page() = (list.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        fun pageText() = (list.layoutManager!!.findViewByPosition(page()) as NuxPageView)
            .findViewById<android.widget.TextView>(R.id.textView)!!.text.toString()

        assertEquals("Get real-time scores, odds, and line moves", pageText())
        // Six presses would reach page 6 from page 0; the seventh shows that paging stops there
        // rather than passing the last page.
        repeat(7) { press(R.id.buttonNext) }
        assertEquals(6, page())
        assertEquals("Chat with others", pageText())
        // One page back is page 5, with its own text.
        press(R.id.buttonPrevious)
        assertEquals("Compete in private pools with others", pageText())

        press(R.id.getStartedButton)
        val auth = AppHost.follow(nux) as AuthActivity
        // Sign-up is shown and the login page is gone, so the auth screen opened on creating a
        // profile.
        assertEquals(View.VISIBLE, auth.findViewById<View>(R.id.createProfilePage)!!.visibility)
        assertEquals(View.GONE, auth.findViewById<View>(R.id.loginPage)!!.visibility)
    }
}
