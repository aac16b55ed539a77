/*
 * Hosts the sign-in flow as one screen that swaps four panels (create profile, login, forgot
 * password, reset password), tracked by the page field, which drives both the system back button
 * and the toolbar's up arrow. The email, guest, Facebook, Google and Twitter actions each validate
 * locally, show a wait dialog and launch a coroutine on apiScope for the network call. The social
 * callbacks and loginAfterSignUp accept a login only when the response succeeded and carries user
 * details. They then store the session through Session and call initializeApp, which runs
 * InitializationTask and passes its result back on the main thread. An email accepted on one panel
 * is kept in enteredEmail to prefill the next.
 */
package com.renvanix.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat

import com.facebook.AccessToken
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.LoginRequest
import com.renvanix.api.request.LoginSource
import com.renvanix.application.InitializationTask
import com.renvanix.application.OnsideSports
import com.renvanix.extensions.hideKeyboard
import com.renvanix.global.CrashLog
import com.renvanix.global.Facebook
import com.renvanix.global.Google
import com.renvanix.global.Twitter
import com.renvanix.model.Session
import com.renvanix.ui.activities.BaseActivity
// The member guestLogin() (the button's handler) hides the extension of the same name here, so the
// extension is reached under this name.
import com.renvanix.ui.auth.guestLogin as guestLoginRequest
import com.renvanix.util.AppDialog
import com.renvanix.util.ConnectionMgr
import com.renvanix.util.Snack

import kotlinx.android.synthetic.main.activity_auth.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Implements the three social-login listener interfaces itself, so it passes itself as the
 * listener when wiring each social button in onCreate and receives the *LoginComplete callbacks
 * directly.
 */
class AuthActivity : BaseActivity(),
        Twitter.AuthListener,
        Facebook.AuthListener,
        Google.AuthListener {

    /**
     * Each value matches one panel of the layout; the show*Page methods make exactly one panel
     * visible, and the value decides where back and up navigation go.
     */
    enum class Page {Create, Login, Forgot, Reset}

    companion object {
        private const val INTENT_SHOW_LOGIN = "show_login"
        private const val INTENT_FOR_ANON: String = "for_anon"

        /**
         * The show-login extra is only written when true; a missing extra reads as false in
         * onCreate, so the default opens the create-profile panel.
         */
        fun open(context: Context, showLogin: Boolean = false) {
            val intent = Intent(context, AuthActivity::class.java)
            if (showLogin) {
                intent.putExtra(INTENT_SHOW_LOGIN, true)
            }
            context.startActivity(intent)
        }

        /**
         * Only this entry point sets the anonymous flag, which makes finish() play a slide-down
         * exit matching the slide-up entry given here; with a null context nothing is started.
         */
        @JvmStatic fun openForAnonymous(context: Context?) {
            val intent = Intent(context, AuthActivity::class.java)
            intent.putExtra(INTENT_FOR_ANON, true)
            context?.startActivity(intent, ActivityOptionsCompat.makeCustomAnimation(context, R.anim.activity_slide_up, 0).toBundle())
        }
    }

    /**
     * Set true by the create-profile panel and false by the login panel; the forgot-password panel
     * leaves whatever value it had.
     */
    var showEnterLocation = false
    private var anonymousUser = false   // was viewing the app as anonymous and time to log in

    private var page: Page = Page.Create
    /**
     * Remembers the last email accepted by a form so that opening the login or forgot panel
     * prefills it; an email entered on create profile reappears in the login field after the
     * already-have-a-login button.
     */
    private var enteredEmail = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView, so this precedes the layout
        // inflation below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)  // remove the app shell title bar
        // The translucent flag must be cleared and system bar backgrounds enabled for the
        // statusBarColor assignment to take effect.
        this.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val window: Window = this.window
        window.statusBarColor = ContextCompat.getColor(this, R.color.titlebar_status_background)

        setContentView(R.layout.activity_auth)

        // Synthetic view properties such as toolbar resolve only after setContentView, so all view
        // wiring follows it.
        this.setSupportActionBar(toolbar)
        supportActionBar?.title = ""

        // set click methods
        forgotPasswordLink.setOnClickListener { showForgotPasswordPage() }
        alreadyLoginButton.setOnClickListener { showLoginPage() }
        guestButton.setOnClickListener { guestLogin() }

        createProfileSubmit.setOnClickListener { createProfileEmail() }
        loginSubmit.setOnClickListener { loginEmail() }
        forgotSubmit.setOnClickListener { forgotPassword() }
        resetSubmit.setOnClickListener { resetPassword() }

        //Init social login
        Facebook.initializeButton(createFacebook, this, this)
        // Facebook and Google are wired on both the create and login panels, Twitter only on the
        // login panel.
        Google.initializeButton(createGoogle, this, this)

        Twitter.initializeButton(loginTwitter, this, this)
        Facebook.initializeButton(loginFacebook, this, this)
        Google.initializeButton(loginGoogle, this, this)

        this.anonymousUser = this.intent.getBooleanExtra(INTENT_FOR_ANON, false)

        // initial page
        if (this.intent.getBooleanExtra(INTENT_SHOW_LOGIN, false)) {
            showLoginPage()
        } else {
            showCreateProfilePage()
        }

    }

    override fun onBackPressed() {
        // Back walks the panels in reverse (Reset to Forgot to Login to Create); only on the
        // create panel does the default handling run and leave the screen.
        when (this.page) {
            Page.Login -> showCreateProfilePage()
            Page.Forgot -> showLoginPage()
            Page.Reset -> showForgotPasswordPage()
            else -> super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Mirrors onBackPressed for the toolbar arrow; on the create panel the inner
                // return passes the default handler's result straight out, skipping the trailing
                // true.
                when (this.page) {
                    Page.Login -> showCreateProfilePage()
                    Page.Forgot -> showLoginPage()
                    Page.Reset -> showForgotPasswordPage()
                    else -> return super.onOptionsItemSelected(item)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun showLoginPage() {
        this.showEnterLocation = false
        page = Page.Login
        toolbar.title = "Login"
        toolbar.setNavigationIcon(R.drawable.topbar_backicon_normal)
        this.createProfilePage.visibility = View.GONE
        this.resetPage.visibility = View.GONE
        this.forgotPage.visibility = View.GONE
        this.loginPage.visibility = View.VISIBLE
        // isBlank keeps an empty or whitespace-only leftover from overwriting the field.
        if (!enteredEmail.isBlank()) {
            loginEmailInput.setText(enteredEmail)
        }
    }

    private fun showCreateProfilePage() {
        showEnterLocation = true
        page = Page.Create
        toolbar.setTitle(R.string.create_profile)
        // The create panel is the root, so its navigation icon is removed; the other panels set a
        // back icon.
        toolbar.setNavigationIcon(null)

        this.resetPage.visibility = View.GONE
        this.loginPage.visibility = View.GONE
        this.forgotPage.visibility = View.GONE
        this.createProfilePage.visibility = View.VISIBLE
    }

    private fun showForgotPasswordPage() {
        page = Page.Forgot
        toolbar.title = "Reset Password"
        toolbar.setNavigationIcon(R.drawable.topbar_backicon_normal)

        this.createProfilePage.visibility = View.GONE
        this.loginPage.visibility = View.GONE
        this.resetPage.visibility = View.GONE
        this.forgotPage.visibility = View.VISIBLE
        if (!enteredEmail.isBlank()) {
            forgotEmailInput.setText(enteredEmail)
        }
    }

    private fun loginEmail() {
        // The submit event is tracked before validation, so blank submissions are counted too.
        Track.event(Event.LoginSubmit, mapOf(Property.propertyValue to LoginSource.email))

        val email = loginEmailInput.text.toString()
        val password = loginPasswordInput.text.toString()

        if (email.isBlank()) {
            Snack.showErrorAlert("Please enter your email")
            return
        }
        // Stored after the email check but before the password check, so an email typed with a
        // blank password still carries over to the forgot panel.
        enteredEmail = email

        if (password.isBlank()) {
            Snack.showErrorAlert("Please enter your password")
            return
        }
        // Runs only once both fields pass validation, so a rejected form leaves the current
        // session in place.
        Session.logout()

        // dismiss keyboard and display the wait dialog before the API call hits
        loginPasswordInput.hideKeyboard()
        AppDialog.showWait(this, true)
        // Calls the two-argument suspend loginEmail overload, not this button handler again.
        apiScope.launch {
            loginEmail(email, password)
        }
    }

    /**
     * Fields are checked in the order name, email, password, and the first blank one stops with
     * its own alert; the email is remembered only when all three are filled.
     */
    private fun createProfileEmail() {
        Track.event(Event.SignupSubmit, mapOf(Property.propertyValue to LoginSource.email))

        val name = createNameInput.text.toString()
        val email = createEmailInput.text.toString()
        val password = createPasswordInput.text.toString()

        if (name.isBlank()) {
            Snack.showErrorAlert("Please enter your name")
            return
        }

        if (email.isBlank()) {
            Snack.showErrorAlert("Please enter your email")
            return
        }

        if (password.isBlank()) {
            Snack.showErrorAlert("Please enter a password")
            return
        }

        enteredEmail = email
        createNameInput.hideKeyboard()
        AppDialog.showWait(this, true)
        apiScope.launch {
            createUserAccount(email, password, name)
        }
    }

    /**
     * Requires a successful response, a body, and user details in it; if any is missing the
     * response goes to loginAfterSignUpFailed on the main dispatcher and no session is stored.
     */
    suspend fun loginAfterSignUp(username: String, password: String) {
        val response = ApiClient.login(LoginRequest(LoginSource.email), username, password)
        val data = response.body()
        val user = data?.userDetail

        if (!response.isSuccessful || data == null || user == null) {
            withContext(ApiScope.main) { loginAfterSignUpFailed(response) }
            return
        }

        // Session, referral URL and touch calls run on the caller's coroutine context, before
        // initializeApp shows its own wait dialog.
        Session.loggedInEmail(data.sessionId, user, true)
        Session.initReferralUrl(this@AuthActivity)
        ApiClient.touch()

        // The server's reset-password flag is copied to the application instance; this code only
        // ever sets it to true.
        if (data.resetPassword) {
            OnsideSports.getInstance().isUsingResetPassword = true
        }

        initializeApp()
    }

    /**
     * Uses the same three-part success test as loginAfterSignUp; on failure no session is written
     * and the error is shown from the main dispatcher.
     */
    override fun facebookLoginComplete(token: AccessToken, name: String, email: String) {
        AppDialog.showWait(this, true)
        apiScope.launch {
            // The user id and token from the AccessToken go both into the request and into the
            // stored session.
            val request = LoginRequest(LoginSource.facebook, email, name, token.userId, token.token)
            val response = ApiClient.login(request)
            val data = response.body()
            val user = data?.userDetail

            if (!response.isSuccessful || data == null || user == null) {
                withContext(ApiScope.main) { showFacebookLoginError(response) }
                return@launch
            }

            Session.loggedInFacebook(token.token, token.userId, data.sessionId, user, data.newlyCreatedUser)
            Session.initReferralUrl(this@AuthActivity)
            initializeApp()
        }
    }

    override fun googleLoginComplete(token: String, name: String, userId: String, email: String) {
        // Google can complete without an email; the server login needs one, so the request is
        // refused locally and the wait dialog shown for the sign-in screen is closed.
        if (email.isEmpty()) {
            AppDialog.dismiss()
            Snack.showErrorAlert("An email is required for Google login")
            return
        }

        AppDialog.showWait(this, true)
        apiScope.launch {
            val request = LoginRequest(LoginSource.google, email, name, userId, token)
            val response = ApiClient.login(request)
            val data = response.body()
            val user = data?.userDetail

            if (!response.isSuccessful || data == null || user == null) {
                // Only the Google path signs out of the provider when the server login fails,
                // before the error is displayed.
                Google.logout(this@AuthActivity)
                withContext(ApiScope.main) { showGoogleLoginError(response) }
                return@launch
            }

            Timber.i("Renvanix/Twitter login success")
            Session.loggedInGoogle(userId, token, data.sessionId, user, data.newlyCreatedUser)
            Session.initReferralUrl(this@AuthActivity)
            initializeApp()
        }
    }

    /**
     * An empty email here only shows the alert, with no dialog dismissed; no wait dialog is opened
     * before the check.
     */
    override fun twitterLoginComplete(token: String, secret: String, name: String, userId: Long, email: String) {
        if (email.isEmpty()) {
            Snack.showErrorAlert("An email is required for Twitter login")
            return
        }

        AppDialog.showWait(this, true)
        apiScope.launch {
            // The numeric user id is sent as text in the request but stored as the Long in the
            // session.
            val request = LoginRequest(LoginSource.twitter, email, name, userId.toString(), token, secret)
            val response = ApiClient.login(request)
            val data = response.body()
            val user = data?.userDetail

            if (!response.isSuccessful || data == null || user == null) {
                withContext(ApiScope.main) { twitterLoginError(response) }
                return@launch
            }

            Timber.i("Renvanix/Twitter login success")
            Session.loggedInTwitter(userId, name, token, secret, data.sessionId, user, data.newlyCreatedUser)
            Session.initReferralUrl(this@AuthActivity)
            initializeApp()
        }
    }

    private fun guestLogin() {
        AppDialog.showWait(this, true)
        // Runs the package-level guest login request through its import alias.
        apiScope.launch { guestLoginRequest() }
    }

    /**
     * A blank email returns without any alert, unlike the other forms.
     */
    private fun forgotPassword() {
        Track.event(Event.ResetPasswordSubmit)

        val email = forgotEmailInput.text.toString()
        if (email.isBlank()) {
            return
        }
        enteredEmail = email

        AppDialog.showWait(this, true)
        apiScope.launch {
            sendPasswordReset(email)
        }
    }

    /**
     * Inputs are checked in the order email, new password, pin; the first blank one stops
     * submission with its own alert.
     */
    private fun resetPassword() {
        Track.event(Event.ResetPasswordSubmit)

        val email = resetEmailInput.text.toString()
        val passwordText = resetPasswordInput.text.toString()
        val resetCode = pinInput.text.toString()

        if (email.isBlank()) {
            Snack.showErrorAlert("Please enter your email")
            return
        }

        if (passwordText.isBlank()) {
            Snack.showErrorAlert("Please enter a new password")
            return
        }

        if (resetCode.isBlank()) {
            Snack.showErrorAlert("Please enter your 6-digit pin")
            return
        }
        enteredEmail = email

        AppDialog.showWait(this, true)
        apiScope.launch {
            // The three-argument call resolves to a separate suspend overload, not back to this
            // button handler.
            resetPassword(email, passwordText, resetCode)
        }
    }

    /**
     * Called from apiScope after a session is stored. When the connectivity check fails it returns
     * at once. Otherwise it shows the wait dialog on the main dispatcher, runs InitializationTask
     * and hands the result to handleInitializeAppResult.
     */
    suspend fun initializeApp() {
        if (!ConnectionMgr.isOnlineIfNotNotify()) {
            return
        }
        withContext(ApiScope.main) {
            AppDialog.showWait(this@AuthActivity, true)
        }

        try {
            val result = InitializationTask.initialize(this@AuthActivity)
            withContext(Dispatchers.Main) {
                handleInitializeAppResult(result)
            }
        } catch (ex: Throwable) {
            // Any Throwable from initialization is recorded in the crash log and Timber, then
            // initializeAppFailed runs on the main dispatcher.
            CrashLog.record(ex)
            Timber.e(ex, "Login initialization")
            withContext(Dispatchers.Main) {
                initializeAppFailed()
            }
        }
    }

    override fun finish() {
        super.finish()
        // The transition is set right after super.finish(), so only screens opened through
        // openForAnonymous exit with the slide-down animation.
        if (this.anonymousUser) {
            // slide down when opened for an anonymous user
            this.overridePendingTransition(0, R.anim.activity_slide_down)
        }
    }
}
