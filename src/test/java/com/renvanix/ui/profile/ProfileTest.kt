/*
 * Exercises the profile screens: the user's own profile reached from the toolbar avatar, another
 * user's profile reached from it, and a picture change fed by a test content provider. ownProfile
 * sets up both accounts, a follow, a pick and a post over HTTP. It also stores both emails in
 * fields that mia and ann read later, so it must run first in each test. Actions are checked both
 * in the server's state and in the counts on the profile's tabs.
 */
package com.renvanix.ui.profile

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.os.ParcelFileDescriptor
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.model.Session
import com.renvanix.ui.DailyPickListView
import com.renvanix.ui.global.UserListView
import com.renvanix.ui.picks.PickFlow
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The photo library's provider: opens the picked file, as a gallery app hands it over. */
class Gallery : ContentProvider() {
    override fun onCreate() = true
    /**
     * Opens the uri's path as a local file, read-only, so a uri whose path is a real file's path
     * hands that file over.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(File(uri.path!!), ParcelFileDescriptor.MODE_READ_ONLY)
    /**
     * The remaining provider calls return null or 0; only openFile and getType give real answers.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri) = "image/png"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
}

class ProfileTest : AppTest() {
    /**
     * Set by ownProfile and read by mia and ann.
     */
    private var email = ""
    private var annEmail = ""

    /** Mia signed in, Ann following her, a pick and a post of Mia's; Mia's profile opened from the toolbar avatar. */
    private fun ownProfile(test: String): Activity {
        email = "mia-$test@example.com"; annEmail = "ann-$test@example.com"
        val home = AppHost.newUser(email, "Mia Mine")
        AppHost.createAccount(annEmail, "Ann Other")
        // The second account follows the signed-in user, which gives the one follower the tabs
        // show.
        AppHost.http("relationship/follow", "id=${Session.userId}&type=user", AppHost.httpSession(annEmail))
        val mine = AppHost.httpSession(email)
        PickFlow.httpPick(mine, 90041, "home", 3)
        AppHost.http("discussion/create", "comment=Bills+cover+today", mine)
        home.findViewById<View>(R.id.toolbarProfileLayout)!!.performClick()
        // settle returns the screen the avatar opened.
        return AppHost.settle(home).also { assertEquals(ProfileActivity::class.java, it.javaClass) }
    }

    /** The profile's tab titles after the summary ("1\nFollowers"...). */
    private fun tabs(profile: Activity) = profile.findViewById<TabLayout>(R.id.tabLayout)!!.let { t ->
        (1 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    /** The rows of every list on the profile's pages, laid out as on a phone. */
    private fun rows(profile: Activity) = AppHost.shownViews(profile.window.decorView).filterIsInstance<RecyclerView>()
        .flatMap { list -> PickFlow.laidOut(list).let { (0 until it.childCount).map { i -> it.getChildAt(i) } } }

    private fun mia() = AppHost.server.state.byEmail(email)!!
    private fun ann() = AppHost.server.state.byEmail(annEmail)!!
    private fun shown(screen: Activity, id: Int) = screen.findViewById<View>(id)!!.isShown

    @Test
    fun ownProfileTabsFilledFromTheServer() {
        val profile = ownProfile("tabs")
        // One pick, no one followed, one follower and one post, matching ownProfile's setup.
        assertEquals(listOf("1\nPicks", "0\nFollowing", "1\nFollowers", "1\nPosts"), tabs(profile))
        val shown = rows(profile).flatMap { AppHost.texts(it) }
        assertTrue(shown.toString(), "Ann Other" in shown && shown.any { "Bills cover today" in it })
        // The pick appears as a DailyPickListView row.
        assertTrue(rows(profile).any { it is DailyPickListView })
    }

    @Test
    fun pickSummaryFilterSheetNarrowsToALeague() {
        val profile = ownProfile("filter")
        val summary = (profile as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments
            .filterIsInstance<ProfilePickSummaryFragment>().single().requireView()
        /** The league chosen in the filter sheet; returns the summary's title and pending-picks button as shown. */
        fun choose(league: String): List<String> {
            summary.findViewById<View>(R.id.leagueFilterLayout)!!.performClick()
            AppHost.settle(profile)
            PickFlow.laidOut(profile.findViewById<RecyclerView>(R.id.filterList)!!).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }
                .first { AppHost.texts(it) == listOf(league) }.performClick()
            AppHost.settle(profile)
            return listOf(R.id.titleView, R.id.pendingPicksButton).map { summary.findViewById<android.widget.TextView>(it)!! }
                .filter { it.isShown }.map { it.text.toString() }
        }
        // Mia's one pending pick is on an NFL game
        assertEquals(listOf("All Leagues Performance", "1 Pending Pick"), choose("All Leagues"))
        // With no NBA picks only the title is shown, so single holds.
        assertTrue(choose("NBA").single().endsWith(" NBA Performance"))
        // Once a league is chosen, the pending button names it.
        assertEquals("1 Pending NFL Pick", choose("NFL").last())
    }

    @Test
    fun followUnfollowTrackAndBlockFromAnothersProfile() {
        val own = ownProfile("follow")
        // The first user row on the own profile is the follower, and clicking it opens that user's
        // profile.
        rows(own).first { it is UserListView }.performClick()
        val other = AppHost.settle(own)
        assertEquals("Ann Other", other.findViewById<android.widget.TextView>(R.id.titleTextView)!!.text.toString())

        other.findViewById<View>(R.id.followButton)!!.performClick()
        AppHost.settle(other)
        assertTrue(ann().id in mia().following)
        assertTrue(shown(other, R.id.followingButton) && !shown(other, R.id.followButton))
        // The own profile behind this screen shows the follow in its Following tab, at index 1.
        assertEquals("1\nFollowing", tabs(own)[1])

        other.findViewById<View>(R.id.followingButton)!!.performClick()
        AppHost.settle(other)
        assertTrue(ann().id !in mia().following)
        assertEquals("0\nFollowing", tabs(own)[1])

        other.findViewById<View>(R.id.trackButton)!!.performClick()
        AppHost.settle(other)
        assertTrue(ann().id in mia().tracking)
        assertTrue(shown(other, R.id.trackingButton))

        other.findViewById<View>(R.id.blockIcon)!!.performClick()
        // Blocking asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppHost.settle(other)
        assertTrue(ann().id in mia().blocked)
        // The block is recorded in the app's session as well as on the server.
        assertTrue(Session.isBlockedUser(ann().id))
    }

    @Test
    fun pictureChangedFromAChosenImage() {
        val profile = ownProfile("picture")
        profile.findViewById<View>(R.id.userIcon)!!.performClick()
        // Item 1 of the photo dialog chooses from the library. The chooser intent the app starts
        // is read back rather than run.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)  // choose from library
        val pick = shadowOf(profile).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, pick.action)
        // the gallery answers with the picked image's uri
        val image = File.createTempFile("picked", ".png")
        // Writes an 800 by 600 PNG to a temp file to serve as the chosen image.
        image.outputStream().use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Registers Gallery under the authority "gallery", the same authority the result uri below
        // names.
        Robolectric.setupContentProvider(Gallery::class.java, "gallery")
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.parse("content://gallery" + image.path)))
        AppHost.settle(profile)

        val picture = mia().picture!!
        // The server keeps the upload under the last path segment of the picture URL, and the
        // stored data must not be empty.
        assertTrue(AppHost.server.state.pictures[picture.substringAfterLast('/')]!!.isNotEmpty())
        // The app's session takes the new picture URL as well.
        assertEquals(picture, Session.user.picture)
    }
}
