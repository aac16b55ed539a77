/*
 * Checks which games the Pick tab lists, and that its league filter sheet narrows the list and
 * keeps its choice when the tab is opened again. The filter chip row opens a sheet inside the
 * screen's menu container, and the sheet's switches are found by label. Closing the sheet with
 * back returns to the list, which is then read through PickFlow.rows.
 */
package com.renvanix.ui.picks

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class PickGameListTest : AppTest() {
    /**
     * The four NFL games expected from the data file, written as "away @ home". The filter test
     * expects exactly these once the NBA is switched off.
     */
    private val nfl = setOf("Baltimore @ Philadelphia", "Detroit @ Buffalo", "Kansas City @ San Francisco", "Philadelphia @ Baltimore")

    @Test
    fun pickTabListsTheGamesWithOpenLines() {
        val list = PickFlow.openPickTab(AppHost.newUser("list@example.com"))
        assertEquals(PickGameListActivity::class.java, list.javaClass)

        // the data file's games in play or to come, both leagues; the finished ones are not offered
        assertEquals(
            nfl + setOf("Boston @ Milwaukee", "New York @ Golden State", "Golden State @ Denver", "LA Lakers  @ New York"),
            PickFlow.rows(list).map { PickFlow.teams(it) }.toSet())
    }

    /**
     * Keeps only the sheet's SwitchCompat rows, one per league.
     */
    private fun switches(sheet: RecyclerView) = (0 until sheet.childCount).map { sheet.getChildAt(it) }.filterIsInstance<SwitchCompat>()

    @Test
    fun filterSheetNarrowsTheListAndKeepsItsState() {
        val home = AppHost.newUser("filter@example.com")
        val list = PickFlow.openPickTab(home)

        // the chip row's first box opens the sheet; switch the NBA off and close it
        PickFlow.laidOut(list.findViewById<RecyclerView>(R.id.filterList)!!).getChildAt(0).performClick()
        AppHost.idle()
        // The sheet's list has the same id as the chip row, so it is looked up inside the menu
        // container.
        val sheet = PickFlow.laidOut(list.findViewById<View>(R.id.menuContainer)!!.findViewById<RecyclerView>(R.id.filterList)!!)
        switches(sheet).single { it.text == "NBA" }.performClick()
        // Back here closes the sheet, not the screen, so the same list screen is read after it.
        list.onBackPressed()
        AppHost.settle(list)
        assertEquals(nfl, PickFlow.rows(list).map { PickFlow.teams(it) }.toSet())

        // the Pick tab opened again keeps the filter: NFL games only, the NBA switch off
        list.finish()
        val again = PickFlow.openPickTab(home)
        assertEquals(nfl, PickFlow.rows(again).map { PickFlow.teams(it) }.toSet())
        PickFlow.laidOut(again.findViewById<RecyclerView>(R.id.filterList)!!).getChildAt(0).performClick()
        AppHost.idle()
        val sheetAgain = PickFlow.laidOut(again.findViewById<View>(R.id.menuContainer)!!.findViewById<RecyclerView>(R.id.filterList)!!)
        assertFalse(switches(sheetAgain).single { it.text == "NBA" }.isChecked)
    }
}
