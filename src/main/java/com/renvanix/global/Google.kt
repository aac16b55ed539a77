/*
 * Wraps Google Sign-In behind one shared singleton that holds the sign-in client. A screen calls
 * initializeButton, which builds the client, hands a new GoogleAuthClient to the activity and sets
 * the button to show a wait dialog and launch the sign-in intent under GS_REQ.
 * GoogleAuthClient.onActivityResult then reads the returned account. A complete account goes to
 * the AuthListener. A failure, or an account lacking an id or email, signs out, dismisses the
 * dialog and shows an error snackbar.
 */
package com.renvanix.global

import android.content.Context
import android.content.Intent
import android.view.View
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.renvanix.application.OnsideSports
import com.renvanix.ui.activities.BaseActivity
import com.renvanix.util.AppDialog
import com.renvanix.util.Snack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

object Google {
    private val tag = Google::class.simpleName

    private var authClient: GoogleAuthClient? = null
    internal var googleSignInClient: GoogleSignInClient? = null
    /**
     * Request code shared by the launch and by onActivityResult; results carrying any other
     * request code are ignored there.
     */
    private const val GS_REQ = 8656

    fun initialize(context: Context) {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        googleSignInClient = GoogleSignIn.getClient(context, gso)
    }

    /**
     * Builds the client first if needed, so signing out works even when initialize was never
     * called.
     */
    fun logout(context: Context) {
        if (googleSignInClient == null)
            initialize(context)
        googleSignInClient?.signOut()
    }

    fun initializeButton(googleButton: View, activity: BaseActivity, listener: AuthListener) {
        Google.initialize(activity)
        val client = GoogleAuthClient(listener)
        authClient = client
        activity.setGoogleAuthClient(client)

        googleButton.setOnClickListener {
            AppDialog.showWait(activity)
            val signInIntent = googleSignInClient?.signInIntent
            activity.startActivityForResult(signInIntent, GS_REQ)
        }
    }

    class GoogleAuthClient(val listener: AuthListener) {

        fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
            if (reqCode == GS_REQ) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    val account = task.getResult(ApiException::class.java)
                    Timber.w("onActivityResult, id=%s, email=%s, exp=%s",
                            account.id, account.email, account.isExpired)

                    val id = account.id
                    val email = account.email
                    // Id and email are both required, while the token and display name below fall
                    // back to empty strings.
                    if (id == null || email == null) {
                        Timber.e("onActivityResult, account=%s", account)
                    } else {
                        val token = account.idToken ?: ""
                        val name = account.displayName ?: ""
                        listener.googleLoginComplete(token, name, id, email)
                        // Returning here skips the sign-out and error path; this method does not
                        // dismiss the wait dialog on success.
                        return
                    }
                } catch (e: ApiException) {
                    // The ApiException status code indicates the detailed failure reason.
                    Timber.e("onActivityResult signInResult:failed code=" + e.statusCode)
                }
                // Reached both when getResult throws and when the account's id or email is null.
                logout(OnsideSports.getInstance())
                // The wait dialog shown before sign-in is closed and the snackbar shown on the main
                // thread.
                GlobalScope.launch(Dispatchers.Main) {
                    AppDialog.dismiss()
                    Snack.showError("Sorry, there was an issue with Google login")
                }
            }
        }
    }

    interface AuthListener {
        fun googleLoginComplete(token: String, name: String, userId: String, email: String)
    }
}
