/*
 * Shows the session user's email and lets them ask the server to send a verification email. Users
 * signed up by email also get a link to EditProfileActivity to change the address. open slides the
 * screen up, and finish slides it down. Submitting disables the button and shows a wait dialog. It
 * then runs ApiClient.verifyEmail in GlobalScope and handles the response in ApiScope.main. On
 * success the screen closes; on failure the button is enabled again.
 */
package com.renvanix.ui.global

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityOptionsCompat
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.extensions.serverError
import com.renvanix.model.AuthType
import com.renvanix.model.Session
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.profile.EditProfileActivity
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VerifyEmailActivity(override val contentResource: Int = R.layout.activity_verify_email): BaseToolbarActivity() {

    companion object {
        fun open(context: Context) {
            // The screen slides up over the caller, and 0 means the caller has no exit animation.
            // toBundle passes these options to startActivity.
            ActivityOptionsCompat.makeCustomAnimation(context, R.anim.activity_slide_up, 0)
                .apply {
                    context.startActivity(Intent(context, VerifyEmailActivity::class.java), toBundle())
                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.title = "Verify Email"
        findViewById<AppCompatTextView>(R.id.emailView)!!.text = Session.user.email
        // Only email-auth users can change their address here, so the link is hidden for other
        // auth types.
        if (Session.user.authType != AuthType.email) {
            findViewById<AppCompatTextView>(R.id.changeLink)!!.visibility = View.GONE
        }
        findViewById<AppCompatTextView>(R.id.verifySubmit)!!.setOnClickListener {
            // Disabled while the request is running, so repeated taps cannot send duplicate
            // requests.
            findViewById<AppCompatTextView>(R.id.verifySubmit)!!.isEnabled = false
            AppDialog.showWait(it.context)
            GlobalScope.launch {
                val response = ApiClient.verifyEmail()
                // The dialog, snackbar and button are touched only after switching to
                // ApiScope.main.
                withContext(ApiScope.main) {
                    AppDialog.dismiss()
                    if (response.isSuccessful) {
                        // The message goes through showErrorInNextActivity because this screen
                        // finishes right after.
                        Snack.showErrorInNextActivity("Verification email has been sent to ${Session.user.email}")
                        Track.event(Event.ValidationEmailSent)
                        finish()
                    } else {
                        // Shows the server's message, or a fallback if it has none, and re-enables
                        // the button so the user can retry.
                        Snack.showError(response.serverError?.message ?: "Email verification error")
                        findViewById<AppCompatTextView>(R.id.verifySubmit)!!.isEnabled = true
                    }
                }
            }
        }
        findViewById<AppCompatTextView>(R.id.changeLink)!!.setOnClickListener {
            EditProfileActivity.open(this)
        }
    }

    override fun finish() {
        super.finish()
        // Pairs with the slide-up in open. The screen slides down, and the activity underneath
        // gets no enter animation.
        overridePendingTransition(0, R.anim.activity_slide_down)
    }
}
