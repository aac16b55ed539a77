package com.renvanix.ui.feeds

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.google.android.material.tabs.TabLayout
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.extensions.relativeDate
import com.renvanix.ui.global.TabBarItem
import com.renvanix.ui.global.UserListView
import com.renvanix.ui.league.teams.LeagueListItemView
import com.renvanix.ui.picks.PickFlow
import com.renvanix.ui.post.NewPostActivity
import com.renvanix.ui.post.PostCommentActivity
import com.renvanix.ui.toppickers.PickersScreens
import com.renvanix.ui.toppickers.feed.FeedListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.joda.time.DateTime
import java.time.Duration
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DiscussionTest : AppTest() {
    /**
     * Only DiscussionCommentView rows count, so the post's own row (a FeedItemDiscussionView) is
     * left out and index 0 is the first comment.
     */
    private fun comments(detail: Activity) = PickersScreens.rows(detail.findViewById(R.id.list)!!).filterIsInstance<DiscussionCommentView>()
    private fun commentTexts(detail: Activity) = comments(detail).map { it.findViewById<TextView>(R.id.commentTextView)!!.text.toString() }
    /**
     * Fails with a NullPointerException if no account with that email was created on the server.
     */
    private fun account(email: String) = AppHost.server.state.byEmail(email)!!
    /** Lets a call to the server finish and its message show. */
    private fun afterCall(screen: Activity) {
        // follow waits until the server call ends and opens any screen it starts; idle then moves
        // the clock two seconds so a message shown after the answer appears.
        AppHost.follow(screen)
        AppHost.idle()
    }

    /** The Social tab's feed of [home]'s user, empty, and its Post button; returns the new-post screen. */
    private fun newPost(home: Activity): Activity {
        // Tab index 2 of the social tab layout is the one that shows the Post button when its feed
        // is empty.
        val tab = PickersScreens.openTab(home, TabBarItem.Social)
        tab.findViewById<TabLayout>(R.id.socialTabLayout)!!.getTabAt(2)!!.select()
        // The page fragment's view, read on the next line, exists only after settle lets layout
        // frames run.
        AppHost.settle(tab)
        PickersScreens.page<FeedListFragment>(tab).view!!.findViewById<View>(R.id.emptyButtonView)!!.performClick()
        return AppHost.follow(tab).also { assertEquals(NewPostActivity::class.java, it.javaClass) }
    }

    /**
     * Posting finishes the screen, so follow waits for the call and idle lets the finish and its
     * messages run.
     */
    private fun submit(post: Activity) {
        post.findViewById<View>(R.id.submitButton)!!.performClick()
        AppHost.follow(post)
        AppHost.idle()
    }

    @Test
    fun commentTimesCountTheMinutesAndHoursPassed() {
        // 150 seconds is 2.5 minutes and 150 minutes is 2.5 hours, and the expected texts say 3 in
        // both cases: relativeDate rounds the half up.
        val posted = DateTime.now()
        assertEquals("3 minutes ago", posted.relativeDate(posted.plusSeconds(150)))
        assertEquals("3 hours ago", posted.relativeDate(posted.plusMinutes(150)))
    }

    @Test
    fun discussionShowsItsCommentsAndSavesACommentLikeAReplyAndMute() {
        // Each session id stands for another device signed in over HTTP; it is sent in the
        // SL-SessionId header.
        val pia = AppHost.run { createAccount("pia@example.com", "Pia Poster"); httpSession("pia@example.com") }
        val ned = AppHost.run { createAccount("ned@example.com", "Ned Replier"); httpSession("ned@example.com") }
        // httpPost returns the new discussion's id, which the comment form on the next line names.
        val id = PickersScreens.httpPost(pia, "Big game tonight")
        AppHost.http("comment/create", "discussion_id=$id&comment=Agreed", ned)

        val (tab, feed) = PickersScreens.pickersFeed(AppHost.newUser("reader@example.com"))
        PickersScreens.feedRow(feed, "Pia Poster: Big game tonight").performClick()
        // follow opens the detail screen, and settle lets it load its comments and lay out the
        // list.
        val detail = AppHost.settle(AppHost.follow(tab))
        assertEquals(DiscussionDetailActivity::class.java, detail.javaClass)
        assertEquals(listOf("Agreed"), commentTexts(detail))

        // like Ned's comment
        comments(detail)[0].findViewById<View>(R.id.agreeButton)!!.performClick()
        AppHost.settle(detail)
        val thread = AppHost.server.state.discussions[id]!!
        val me = account("reader@example.com").id
        // The server keeps a comment's likes as a set of user ids.
        assertEquals(setOf(me), thread.comments.first { it.text == "Agreed" }.likes)
        assertEquals("1", comments(detail)[0].findViewById<TextView>(R.id.agreeButton)!!.text.toString())

        // mute the thread
        shadowOf(detail).clickMenuItem(R.id.menu_dnd)
        afterCall(detail)
        assertEquals(setOf(me), thread.doNotDisturb)
        assertTrue("Notifications turned off" in AppHost.texts(detail.window.decorView))

        // a reply
        detail.findViewById<View>(R.id.writeComment)!!.performClick()
        val write = AppHost.follow(detail)
        assertEquals(PostCommentActivity::class.java, write.javaClass)
        write.findViewById<EditText>(R.id.commentInput)!!.setText("Count me in")
        submit(write)
        // The write screen has finished, so settle lets the detail screen resume and reload with
        // the reply.
        AppHost.settle(detail)
        assertTrue(thread.comments.any { it.userId == me && it.text == "Count me in" })
        assertEquals(listOf("Agreed", "Count me in"), commentTexts(detail))
    }

    @Test
    fun aPickInTheFeedIsLikedAndWatched() {
        val fay = AppHost.run { createAccount("fay@example.com", "Fay Picker"); httpSession("fay@example.com") }
        PickFlow.httpPick(fay, 90051, "Home", 1)
        val (tab, feed) = PickersScreens.pickersFeed(AppHost.newUser("fan@example.com"))
        val row = PickersScreens.feedRow(feed, "Fay Picker: ")
        row.findViewById<View>(R.id.agreeButton)!!.performClick()
        AppHost.settle(tab)
        val pick = AppHost.server.state.picks.values.single { it.userId == account("fay@example.com").id }
        // A liked pick counts on its discussion's root comment, the one whose id equals the
        // thread's id.
        val thread = AppHost.server.state.discussions.values.single { it.pickId == pick.id }
        val me = account("fan@example.com")
        assertEquals(setOf(me.id), thread.comments.first { it.id == thread.id }.likes)
        assertEquals("1", row.findViewById<TextView>(R.id.agreeButton)!!.text.toString())

        row.findViewById<View>(R.id.moreButton)!!.performClick()
        PickersScreens.choose(tab.getString(R.string.watchthispick_lbl))
        AppHost.follow(tab)
        assertEquals(setOf(pick.id), me.followedPicks)
        // until idles the looper without moving the clock, so the snackbar only comes in once the
        // extra idleFor lets time pass.
        AppHost.until("the Watching snackbar") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            "Watching" in AppHost.texts(tab.window.decorView)
        }
        // watched, the pick stays in the feed
        AppHost.settle(tab)
        // The feed's rows are the failure message, so a failing check shows what the feed held.
        assertTrue(PickersScreens.feedRows(feed).toString(), "Fay Picker: " in PickersScreens.feedRows(feed))
    }

    @Test
    fun ownPostIsDeletedFromItsDiscussion() {
        AppHost.createAccount("own@example.com", "Olly Owner")
        val id = PickersScreens.httpPost(AppHost.httpSession("own@example.com"), "Delete me later")
        val (tab, feed) = PickersScreens.pickersFeed(AppHost.logIn("own@example.com"))
        PickersScreens.feedRow(feed, "Olly Owner: Delete me later").performClick()
        val detail = AppHost.settle(AppHost.follow(tab))
        // The post's own row is the only FeedItemDiscussionView, and its more button offers the
        // delete.
        PickersScreens.rows(detail.findViewById(R.id.list)!!).filterIsInstance<FeedItemDiscussionView>().single()
            .findViewById<View>(R.id.moreButton)!!.performClick()
        PickersScreens.choose(detail.getString(R.string.deletepost_lbl))
        AppHost.settle(detail)
        assertTrue(AppHost.server.state.discussions[id]!!.deleted)
        // After the deletion the detail screen finishes, and the feed below no longer lists the
        // post.
        assertTrue(detail.isFinishing)
        assertFalse("Olly Owner: Delete me later" in PickersScreens.feedRows(feed))
    }

    @Test
    fun newPostOnALeagueTagsAFollowedUser() {
        AppHost.createAccount("ann@example.com", "Ann Tagged")
        AppHost.createAccount("poster@example.com", "Poe Poster")
        // The poster follows Ann over HTTP, so the "@" search, which lists only followed users,
        // can find her.
        AppHost.http("users/me/following", "id=" + account("ann@example.com").id, AppHost.httpSession("poster@example.com"))
        val home = AppHost.logIn("poster@example.com")
        val newPost = newPost(home)
        PickersScreens.rows(newPost.findViewById(R.id.list)!!).filterIsInstance<LeagueListItemView>()
            .first { it.findViewById<TextView>(R.id.labelView)!!.text == "NFL" }.performClick()
        val post = AppHost.follow(newPost)
        assertEquals(PostCommentActivity::class.java, post.javaClass)

        // "@" opens the search of the users followed; choosing one puts the tag in the text
        val input = post.findViewById<EditText>(R.id.commentInput)!!
        // "@" is appended on its own after the text, as typing would, so the app opens the user
        // search.
        input.append("Watch ")
        input.append("@")
        AppHost.idle()
        post.findViewById<SearchView>(R.id.searchView)!!.setQuery("Ann", false)
        AppHost.idle()
        PickersScreens.rows(post.findViewById(R.id.list)!!).filterIsInstance<UserListView>().single().performClick()
        AppHost.idle()
        input.append("tonight")
        assertEquals("Watch @Ann Tagged tonight", input.text.toString())
        submit(post)

        val stored = AppHost.server.state.discussions.values.single { it.userId == account("poster@example.com").id }
        assertEquals(2, stored.leagueId)
        val root = stored.comments.single()
        assertEquals("Watch @Ann Tagged tonight", root.text)
        // A tag is (user id, start, length): "Watch " takes 6 characters, so the tag starts at 6,
        // and "@Ann Tagged" is 11 long.
        assertEquals(listOf(Triple(account("ann@example.com").id, 6, 11)), root.tags)
        assertTrue(post.isFinishing)
    }

    @Test
    fun anEmptyPostIsRefusedAndAGeneralPostIsMade() {
        val post = newPost(AppHost.newUser("quiet@example.com")).let { newPost ->
            PickersScreens.rows(newPost.findViewById(R.id.list)!!)[0].performClick()
            AppHost.follow(newPost)
        }
        // The comment is still empty here, so the app refuses it with a message and sends nothing
        // to the server.
        post.findViewById<View>(R.id.submitButton)!!.performClick()
        afterCall(post)
        assertTrue("Please write a comment" in AppHost.texts(post.window.decorView))
        val me = account("quiet@example.com").id
        assertTrue(AppHost.server.state.discussions.values.none { it.userId == me })

        post.findViewById<EditText>(R.id.commentInput)!!.setText("Hello all")
        submit(post)
        val stored = AppHost.server.state.discussions.values.single { it.userId == me }
        assertEquals("General", stored.topic)
        assertEquals("Hello all", stored.comments.single().text)
    }
}
