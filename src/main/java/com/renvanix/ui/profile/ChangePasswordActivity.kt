/*
 * Runs the screen where a user changes their password, or replaces a temporary one after a reset,
 * and then signs them back in with the new password. onCreate reads the reset flag from the
 * launching intent, chains the three inputs and wires the save button to updatePassword.
 * updatePassword checks the fields locally, then calls the change endpoint on apiScope. On
 * success, loginAfterPasswordChange logs in again and stores the new session. UI work after each
 * request is switched back to ApiScope.main, where the wait dialog shown before the request is
 * dismissed.
 */
package com.renvanix.ui.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.renvanix.R
import com.renvanix.analytics.EventOld
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.LoginRequest
import com.renvanix.api.request.LoginSource
import com.renvanix.application.OnsideSports
import com.renvanix.extensions.serverError
import com.renvanix.extensions.hideKeyboard
import com.renvanix.model.Session
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChangePasswordActivity : BaseToolbarActivity() {

    companion object {
        /**
         * forReset travels as the "for_reset" extra and decides whether the first field is
         * labelled and validated as the temporary password.
         */
        fun open(context: Context, forReset: Boolean) {
            val intent = Intent(context, ChangePasswordActivity::class.java)
            intent.putExtra("for_reset", forReset)
            context.startActivity(intent)
        }
    }

    /**
     * Set once in onCreate; it stays false when the extra is missing, which gives the normal
     * change flow.
     */
    private var forReset = false

    override val contentResource: Int
        get() = R.layout.activity_change_password

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        forReset = intent.getBooleanExtra("for_reset", false)

        toolbar.setTitle(R.string.changepassword_lbl)

        val currentInput = findViewById<AppCompatEditText>(R.id.currentInput)!!
        val passwordInput = findViewById<AppCompatEditText>(R.id.passwordInput)!!
        // Together with the next assignment this moves keyboard focus from current to new to
        // repeat.
        currentInput.nextFocusDownId = passwordInput.id

        val repeatInput = findViewById<AppCompatEditText>(R.id.repeatInput)!!
        passwordInput.nextFocusDownId = repeatInput.id

        findViewById<AppCompatTextView>(R.id.buttonSave)!!.setOnClickListener {
            updatePassword()
        }

        if (forReset) {
            findViewById<AppCompatTextView>(R.id.currentLabel)!!.text = "Temp Password"
        }
    }

    private fun updatePassword() {
        val current = findViewById<AppCompatEditText>(R.id.currentInput)!!.text.toString()
        val password = findViewById<AppCompatEditText>(R.id.passwordInput)!!.text.toString()

        val repeat = findViewById<AppCompatEditText>(R.id.repeatInput)!!.text.toString()

        // Checks run in order and stop at the first failure, so only one error message shows at a
        // time.
        if (current.isBlank()) {
            val currentMessage = if (forReset) "Please enter your temporary password." else "Please enter your current password."
            Snack.showError(currentMessage)
            return
        }

        if (password.isBlank()) {
            Snack.showError("Please enter a password.")
            return
        }

        // A blank password was rejected above, so the else branch means only a mismatch, for
        // example "abc1" against "abc2", or a blank repeat.
        if (password.isNotBlank() && password == repeat) {
            findViewById<AppCompatEditText>(R.id.currentInput)!!.hideKeyboard()
            AppDialog.showWait(this, true)

            apiScope.launch {

                // The current field holds either the current password or, for a reset, the temporary one
                val updateResponse = ApiClient.changePasswordLegacy(current, password)
                if (updateResponse.isSuccessful) {
                    EventOld.log("ChangePassword")
                    // Cleared before the login attempt, so it stays false even if the following
                    // login fails.
                    OnsideSports.getInstance().isUsingResetPassword = false

                    // The username is the handle of the user already in Session, not anything
                    // typed on this screen.
                    loginAfterPasswordChange(Session.user.handle, password)

                } else {
                    withContext(ApiScope.main) {
                        AppDialog.dismiss()
                        // Falls back to the generic text when no server error can be read from the
                        // response.
                        val serverMessage = updateResponse.serverError?.message ?: "There was an issue updating your password."
                        Snack.showError(serverMessage)
                    }
                }
            }

        } else {
            Snack.showError("Your passwords do not match.")
        }
    }

    /**
     * Logging in with the new password replaces the session, so later API calls use credentials
     * that are still valid.
     */
    private suspend fun loginAfterPasswordChange(username: String, password: String) {

        // Submit the login so we have a valid session
        val loginResponse = ApiClient.login(LoginRequest(LoginSource.email), username, password)

        // Bail out if the login failed or returned no user
        if (!loginResponse.isSuccessful || loginResponse.body() == null || loginResponse.body()?.userDetail == null) {
            withContext(ApiScope.main) {
                AppDialog.dismiss()
                val serverMessage = loginResponse.serverError?.message ?: "There was an issue during sign up"
                Snack.showErrorAlert(serverMessage)
            }
            return
        }

        // The guard above has already returned on a null body or a null userDetail.
        val loginBody = loginResponse.body()!!

        // Set session
        Session.loggedInEmail(loginBody.sessionId, loginBody.userDetail!!, true)

        ApiClient.touch()

        withContext(ApiScope.main) {
            AppDialog.dismiss()
            // The message is queued for the next screen because this one closes on the following
            // line.
            Snack.showInNextActivity("Password updated")
            onBackPressed()
        }
    }

    /**
     * Logs the same "ChangePassword" event name that updatePassword logs after a successful
     * change.
     */
    override fun logViewEvent() {
        EventOld.log("ChangePassword")
    }
}
