/*
 * Tests the Social tab's find-friends pages, with the phone's contacts served by a provider
 * declared here. `PhoneContacts` answers contact, e-mail and phone queries from a fixed list of
 * two people, using list index plus one as each contact id. `findTab` selects the search tab,
 * steps the find pager one page at a time up to the wanted tab, and returns that tab's child
 * fragment. `names` reads the text of each row in a page's list. The tests check search filtering,
 * contacts matched to server accounts, an SMS invite for an unmatched contact, and empty lists
 * after the connect dialogs.
 */
package com.renvanix.ui.social

import android.Manifest
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.viewpager.widget.ViewPager
import com.renvanix.AppHost
import com.renvanix.AppTest
import com.renvanix.R
import com.renvanix.ui.activities.InviteContactActivity
import com.renvanix.ui.global.UserListView
import com.renvanix.ui.social.find.FindChildFragment
import com.renvanix.ui.social.find.FindContactsFragment
import com.renvanix.ui.social.find.FindOnsideFragment
import com.renvanix.ui.social.find.FindPickersFragment
import com.renvanix.ui.social.find.FindPickersTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class FindFriendsTest : AppTest() {
    /** The phone's contacts (ContactsContract): rows of id, name, e-mails and numbers. */
    class PhoneContacts : ContentProvider() {
        /**
         * Each triple is name, e-mail and phone number; null means the person has none. Contact
         * ids are derived as index plus one, so "1" and "2".
         */
        companion object { val people = listOf(Triple("Carl Contact", "carl@example.com", null), Triple("Dana Dial", null, "5550100")) }
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            // With no selection args every person is kept. Otherwise only the row whose id equals
            // the first arg is kept: args ["2"] keeps only the second person. The selection string
            // itself is ignored.
            val rows = people.mapIndexed { i, p -> Triple("${i + 1}", p.second, p.third) }.filter { args == null || it.first == args[0] }
            return when (uri) {
                // The contacts query ignores args and lists everyone. `HAS_PHONE_NUMBER` is "1"
                // only when a phone is set, so the first person reports "0".
                ContactsContract.Contacts.CONTENT_URI -> MatrixCursor(arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER))
                    .apply { people.forEachIndexed { i, p -> addRow(arrayOf("${i + 1}", p.first, if (p.third != null) "1" else "0")) } }
                // E-mail rows skip people with no e-mail, so only the first person gets one. Phone
                // rows below likewise go only to the second.
                Email.CONTENT_URI -> MatrixCursor(arrayOf(Email.CONTACT_ID, Email.DATA)).apply { rows.filter { it.second != null }.forEach { addRow(arrayOf(it.first, it.second)) } }
                else -> MatrixCursor(arrayOf(Phone.CONTACT_ID, Phone.NUMBER)).apply { rows.filter { it.third != null }.forEach { addRow(arrayOf(it.first, it.third)) } }
            }
        }
        /**
         * Type, insert, delete and update do nothing: they return null or 0.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** Opens the Social tab's find-friends page on its [tab]; returns that tab's fragment. */
    private fun findTab(social: android.app.Activity, tab: FindPickersTab): FindChildFragment {
        SocialFlow.select(social, SocialTab.Search)
        val find = SocialFlow.page<FindPickersFragment>(social)
        // swiped page by page, as a user does: each page is made before it is shown
        val pager = find.requireView().findViewById<ViewPager>(R.id.findViewPager)!!
        // The pager moves one page at a time, settling after each step, until it reaches the tab's
        // ordinal, which is taken as its page index. If the pager is already past that ordinal,
        // the loop does not move it back.
        while (pager.currentItem < tab.ordinal) { pager.currentItem = pager.currentItem + 1; AppHost.settle(social) }
        // The child fragment is matched by class name built from the enum name, e.g. `Contacts`
        // gives `FindContactsFragment`. `first` throws if that fragment does not exist.
        return find.childFragmentManager.fragments.filterIsInstance<FindChildFragment>().first { it.javaClass.simpleName == "Find${tab.name}Fragment" }
    }

    /**
     * Only direct children of the page's list are read. A `UserListView` row gives its `textView`
     * text; any other row must be a `TextView` (a section header), or the cast fails.
     */
    private fun names(page: FindChildFragment) = SocialFlow.rows<View>(page.requireView().findViewById(R.id.list)!!)
        .filter { it.parent == page.requireView().findViewById(R.id.list) }
        .map { ((it as? UserListView)?.findViewById(R.id.textView) ?: it as android.widget.TextView).text.toString() }

    @Test
    fun searchRecommendedAndContactsFoundOrInvited() {
        // Registering under `ContactsContract.AUTHORITY` routes the app's contact queries to
        // `PhoneContacts`.
        Robolectric.setupContentProvider(PhoneContacts::class.java, ContactsContract.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        AppHost.createAccount("rita@example.com", "Rita Rival")
        // This server account shares its e-mail with the first phone contact, so the contacts page
        // can match it.
        AppHost.createAccount("carl@example.com", "Carl Contact")
        val social = SocialFlow.openSocialTab(AppHost.newUser("finder@example.com", "Finn Finder"))

        val onside = findTab(social, FindPickersTab.Onside) as FindOnsideFragment
        assertTrue(names(onside).containsAll(listOf("Carl Contact", "Rita Rival")))
        // The query is typed but not submitted; the settle below lets the filtering run.
        onside.requireView().findViewById<SearchView>(R.id.searchView)!!.setQuery("rit", false)
        AppHost.settle(social)
        assertEquals(listOf("Rita Rival"), names(onside))

        // the phone's contacts go to post_graph: Carl is found as a user, Dana can be invited
        val contacts = findTab(social, FindPickersTab.Contacts) as FindContactsFragment
        // Section header texts are read together with the names, so the order below also checks
        // where each header falls.
        val found = names(contacts)
        // Carl, found as a user, is not offered again among the contacts to invite
        assertEquals(listOf(social.getString(R.string.friendsinonsidesports_lbl), "Carl Contact", social.getString(R.string.inviteacontact_lbl), "Dana Dial"), found)
        // A "contact" identity, made of "email:" and the user's own address, shows the contacts
        // were sent to the server.
        assertEquals("email:finder@example.com", AppHost.server.state.byEmail("finder@example.com")!!.identities["contact"])

        // The last user row is the contact with only a phone number, offered for invitation.
        SocialFlow.rows<UserListView>(contacts.requireView()).last().performClick()
        // The invite screen is built from the intent the social activity started.
        val invite = AppHost.start(shadowOf(social).nextStartedActivity)
        assertEquals(InviteContactActivity::class.java, invite.javaClass)
        val sms = shadowOf(invite).nextStartedActivity
        // The invite sends an SMS to the contact's number through `ACTION_SENDTO` with an `smsto:`
        // URI.
        assertEquals(Intent.ACTION_SENDTO to Uri.parse("smsto:5550100"), sms.action to sms.data)
        assertTrue(sms.getStringExtra("sms_body")!!.isNotBlank())
    }

    @Test
    fun facebookAndTwitterWithoutTheirSignInShowTheAppsOwnState() {
        // Contacts permission is granted, but no contacts provider is registered in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        val social = SocialFlow.openSocialTab(AppHost.newUser("social@example.com"))

        val facebook = findTab(social, FindPickersTab.Facebook)
        // Opening the Facebook tab shows a connect dialog; `getLatestAlertDialog` returns the last
        // dialog shown.
        val fb = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(AppHost.texts(fb.window!!.decorView).contains("Connect to Facebook?"))
        // Declining the connect dialog must leave the Facebook list with no rows.
        fb.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppHost.settle(social)
        assertEquals(emptyList<String>(), names(facebook))

        val twitter = findTab(social, FindPickersTab.Twitter)
        // The Twitter tab asks in the same way; this time the dialog is accepted.
        val ask = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(AppHost.texts(ask.window!!.decorView).contains("Connect to Twitter?"))
        // the Twitter Kit stand-in fails the sign-in: nothing is listed
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle(social)
        // No rows are listed after the sign-in.
        assertEquals(emptyList<String>(), names(twitter))
    }
}
