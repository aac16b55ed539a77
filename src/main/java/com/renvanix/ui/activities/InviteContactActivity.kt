/*
 * open packs the contact's name, numbers and emails into the intent. onCreate reads them back and
 * chooses one recipient, and sendInvite builds the message and hands it to another app. The
 * activity has no layout of its own and finishes on every path: after the hand-off, when the
 * number picker is cancelled, and when the contact has neither a number nor an email.
 */
package com.renvanix.ui.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.renvanix.R
import com.renvanix.model.Contact
import com.renvanix.model.Session
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack

import timber.log.Timber

/**
 * Invites a phone contact to the app: opens the messaging app on a text to the contact holding the
 * app's invite text and link. A contact with several numbers is first asked which one to use; a
 * contact with no number gets the invite by email.
 */
class InviteContactActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras fall back to empty values, so an intent without them simply finishes.
        val name = intent.getStringExtra(keyName) ?: ""
        val phoneNumbers = intent.getStringArrayListExtra(keyPhoneNumbers) ?: arrayListOf()
        val emails = intent.getStringArrayListExtra(keyEmails) ?: arrayListOf()

        // Numbers take priority over emails: a contact with one number and one email gets a text.
        when {
            phoneNumbers.size == 1 -> sendInvite(Uri.parse("smsto:" + phoneNumbers[0]))
            phoneNumbers.size > 1 -> {
                AppDialog.builder(this, name)
                        .setItems(phoneNumbers.toTypedArray()) { _, which ->
                            sendInvite(Uri.parse("smsto:" + phoneNumbers[which]))
                        }
                        .setOnCancelListener { finish() }
                        .show()
            }
            // Only the first email is used; with two addresses the second is ignored.
            emails.isNotEmpty() -> sendInvite(Uri.parse("mailto:" + emails.first()))
            else -> finish()
        }
    }

    private fun sendInvite(recipient: Uri) {
        // A null or blank referral link falls back to the site download link.
        val link = Session.referralUrl.orEmpty().ifBlank { getString(R.string.site_download_link) }
        val message = getString(R.string.smstext_lbl, link)

        val intent = Intent(Intent.ACTION_SENDTO, recipient)
        // The text goes under both keys: sms_body is the extra SMS apps read, and EXTRA_TEXT is
        // the standard one.
        intent.putExtra("sms_body", message)
        intent.putExtra(Intent.EXTRA_TEXT, message)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.e(e, "invite contact")
            Snack.showError("No app found to send the invite")
        }
        // Finishes whether or not an app was found, so a failed invite also closes this screen.
        finish()
    }

    companion object {
        private const val keyName = "name"
        private const val keyPhoneNumbers = "phoneNumbers"
        private const val keyEmails = "emails"

        fun open(contact: Contact, context: Context) {
            val intent = Intent(context, InviteContactActivity::class.java)
            intent.putExtra(keyName, contact.name)
            // Copied into ArrayList because putStringArrayListExtra requires that type.
            intent.putStringArrayListExtra(keyPhoneNumbers, ArrayList(contact.phoneNumbers))
            intent.putStringArrayListExtra(keyEmails, ArrayList(contact.emails))
            context.startActivity(intent)
        }
    }
}
