/*
 * Lets the user edit their name and email. onCreate fills both fields from Session.user and locks
 * the email field unless the account's auth type is email. Save validates the trimmed input, shows
 * a wait dialog and sends the change through ApiClient.userEdit on apiScope. UI work then goes
 * back to ApiScope.main to close the dialog and either leave the screen or show the error.
 */
package com.renvanix.ui.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.EventOld
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.extensions.hideKeyboard
import com.renvanix.model.AuthType
import com.renvanix.model.Session
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import com.renvanix.util.Utils

import kotlinx.android.synthetic.main.activity_edit_profile.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditProfileActivity : BaseToolbarActivity() {

    override val contentResource = R.layout.activity_edit_profile

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.setTitle(R.string.editprofile_lbl)

        changePassword.setOnClickListener { ChangePasswordActivity.open(this, false) }
        saveSubmit.setOnClickListener { saveProfile() }

        nameInput.setText(Session.user.fullName)
        emailInput.setText(Session.user.email)

        // Moving down from the name field takes focus to the email field.
        nameInput.nextFocusDownId = emailInput.id

        // Only e-mail accounts may change their address
        if (Session.user.authType != AuthType.email) {
            emailInput.isEnabled = false
            emailInput.setBackgroundColor(ContextCompat.getColor(this, R.color.light_grey_background))
        }
    }

    /**
     * Both checks return before the wait dialog is shown, so invalid input never leaves a dialog
     * open.
     */
    private fun saveProfile() {
        val name = nameInput.text.toString().trim()
        val email = emailInput.text.toString().trim()
        if (name.isBlank()) {
            Snack.showError("Sorry, name can not be empty.")
            return
        }
        // The blank test short-circuits, so an empty address never reaches Utils.isValidEmail.
        if (email.isBlank() || Utils.isValidEmail(email).not()) {
            Snack.showError("Please enter a valid email address.")
            return
        }
        nameInput.hideKeyboard()
        AppDialog.showWait(this, true)
        apiScope.launch {
            val response = ApiClient.userEdit(name, email)
            if (response.isSuccessful) {
                // If the body or its user is null, the session and analytics are left unchanged,
                // but the screen still reports success and closes.
                response.body()?.user?.let { user ->
                    Session.userUpdatedFromProfileEdit(user)
                    // Update the analytics user and add an event
                    Track.identify()
                    Track.event(Event.UpdateProfile)
                }
                withContext(ApiScope.main) {
                    AppDialog.dismiss()
                    // The message is queued for the next activity because onBackPressed closes
                    // this screen right after.
                    Snack.showInNextActivity("Profile updated")
                    onBackPressed()
                }
            } else {
                withContext(ApiScope.main) {
                    AppDialog.dismiss()
                    // When message() is null, the fixed apology text is shown instead.
                    Snack.showError(response.message() ?: "Sorry, there was an issue updating your profile.")
                }
            }
        }
    }

    override fun logViewEvent() = EventOld.log("EditProfile")

    companion object {
        fun open(context: Context) = context.startActivity(Intent(context, EditProfileActivity::class.java))
    }
}
