/*
 * Drives the chat screens end to end against the in-process server. Accounts and incoming messages
 * are seeded over HTTP sessions, and then the logged-in user works through the Social tab's
 * message list, a chat thread and the new-message screen. Assertions check both the server's
 * stored discussions and the text drawn on screen, so each step settles the activity before either
 * is read.
 */
package com.renvanix.ui.social

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.emoji.widget.EmojiTextView
import androidx.test.platform.app.InstrumentationRegistry
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.ui.global.UserListView
import com.renvanix.ui.social.SocialFlow.form
import com.renvanix.ui.social.SocialFlow.userId
import com.renvanix.ui.social.chat.ChatActivity
import com.renvanix.ui.social.chat.MessageListFragment
import com.renvanix.ui.social.chat.MessageListView
import com.renvanix.ui.social.chat.NewChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ChatTest : AppTest() {
    /**
     * Collects the text of every EmojiTextView row under the screen's list, so a check such as
     * contains("Bring snacks") passes wherever that message sits in the thread.
     */
    private fun messages(chat: android.app.Activity) =
        SocialFlow.rows<EmojiTextView>(chat.findViewById(R.id.list)!!).map { it.text.toString() }

    /**
     * Finds the one chat-kind discussion whose member set is exactly these two accounts; single
     * throws if there is none or more than one, so a second thread between the same pair fails the
     * test here.
     */
    private fun chatOf(a: String, b: String) = AppHost.server.state.discussions.values.single { it.kind == "chat" && it.members == setOf(userId(a), userId(b)) }

    @Test
    fun messagesNewestFirstUnreadMarkedAndTheChatSendsRefreshesAndMutes() {
        val me = "mia@example.com"
        AppHost.createAccount(me, "Mia Me")
        AppHost.createAccount("olive@example.com", "Olive Older")
        AppHost.createAccount("nick@example.com", "Nick Newer")
        val olive = AppHost.httpSession("olive@example.com")
        val nick = AppHost.httpSession("nick@example.com")
        AppHost.http("chat/send", form("toUserId" to userId(me), "messageText" to "Hi from Olive"), olive)
        // The first chat is marked read before the second arrives so the two rows differ: the read
        // chat is drawn white and the unread one gets the light-blue highlight.
        AppHost.http("chat/markRead", form("chat_id" to chatOf(me, "olive@example.com").id), AppHost.httpSession(me))
        // Keeps the two sends apart in time so that the newest-first order checked below does not
        // rest on equal timestamps.
        Thread.sleep(20)
        AppHost.http("chat/send", form("toUserId" to userId(me), "messageText" to "Game tonight?"), nick)

        val social = SocialFlow.openSocialTab(AppHost.logIn(me))
        val rows = SocialFlow.rows<MessageListView>(SocialFlow.page<MessageListFragment>(social).requireView())
        // Rows come newest first: the chat that started later is on top even though the other
        // account was created first.
        assertEquals(listOf("Nick Newer", "Olive Older"), rows.map { it.findViewById<android.widget.TextView>(R.id.titleView)!!.text.toString() })
        val colors = rows.map { (it.background as ColorDrawable).color }
        assertEquals(listOf(ContextCompat.getColor(social, R.color.highlight_background_light_blue), ContextCompat.getColor(social, R.color.white)), colors)

        // The top row is the unread chat, so the thread that opens is the one with the second
        // sender.
        rows.first().performClick()
        val chat = AppHost.settle(social)
        assertEquals(ChatActivity::class.java, chat.javaClass)
        assertTrue(messages(chat).contains("Game tonight?"))

        chat.findViewById<EditText>(R.id.messageInput)!!.setText("See you there")
        chat.findViewById<View>(R.id.buttonSend)!!.performClick()
        AppHost.settle(chat)
        val thread = chatOf(me, "nick@example.com")
        // The last stored comment must carry the typed text and the user's own id; chatOf would
        // throw if sending had opened a second thread with the same partner.
        assertEquals("See you there" to userId(me), thread.comments.last().let { it.text to it.userId })
        assertTrue(messages(chat).contains("See you there"))

        // Nick answers on his phone; the chat shows it when the user comes back to the screen
        AppHost.http("chat/send", form("chatId" to thread.id, "messageText" to "Bring snacks"), nick)
        // Pausing and then resuming the activity replays leaving and coming back, after which the
        // chat must list the reply sent from the other session.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(chat); callActivityOnResume(chat) }
        AppHost.settle(chat)
        assertTrue(messages(chat).contains("Bring snacks"))

        // Blocking from the menu must add the user to the thread's do-not-disturb set and put the
        // blocked notice on screen.
        shadowOf(chat).clickMenuItem(R.id.block)
        AppHost.settle(chat)
        assertTrue(userId(me) in thread.doNotDisturb)
        assertTrue("Chat Blocked" in AppHost.texts(chat.window.decorView))
    }

    @Test
    fun newMessageStartsAChatWithTheChosenFriend() {
        val me = "sam@example.com"
        AppHost.createAccount(me, "Sam Sender")
        AppHost.createAccount("fran@example.com", "Fran Friend")
        SocialFlow.friends(me, "fran@example.com")

        val social = SocialFlow.openSocialTab(AppHost.logIn(me))
        // The compose button on the message list opens the new-chat screen.
        SocialFlow.page<MessageListFragment>(social).requireView().findViewById<View>(R.id.buttonNewMessage)!!.performClick()
        val compose = AppHost.settle(social)
        assertEquals(NewChatActivity::class.java, compose.javaClass)
        // With exactly one friend set up, the user list holds one row; single fails if anyone else
        // is listed.
        SocialFlow.rows<UserListView>(compose.findViewById(R.id.list)!!).single().performClick()
        compose.findViewById<EditText>(R.id.messageInput)!!.setText("Hello Fran")
        compose.findViewById<View>(R.id.buttonSend)!!.performClick()
        val chat = AppHost.settle(compose)

        assertEquals(ChatActivity::class.java, chat.javaClass)
        // The new thread holds only the first message, so sending from the compose screen both
        // creates the chat and posts to it.
        assertEquals(listOf("Hello Fran"), chatOf(me, "fran@example.com").comments.map { it.text })
        assertTrue(messages(chat).contains("Hello Fran"))
    }
}
