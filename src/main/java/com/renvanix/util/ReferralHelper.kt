/*
 * Connects one activity to Branch deep-link sessions and keeps the referral data that Branch
 * returns. As a lifecycle observer, it starts a session on ON_START from the activity's intent
 * data, and onNewIntent re-initializes it. Both paths report to onInitFinished, which tracks the
 * link, saves the raw parameter JSON in AppCache and sets isInitialized, which in turn pushes to
 * the initializationFinished LiveData. The companion reads that saved JSON back as a string map
 * through branchData. getTabForIntent, loginFromReferral, rewardReferral and debugBranchData all
 * use that map. initialize creates the Branch instance that the later Branch.getInstance() calls
 * rely on.
 */
package com.renvanix.util

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent

import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.LoginRequest
import com.renvanix.api.request.LoginSource
import com.renvanix.model.Session
import com.renvanix.persistence.AppCache
import com.renvanix.persistence.UserRepo
import com.renvanix.serialization.Serializer
import com.renvanix.ui.global.TabBarItem

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.util.LinkProperties

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

import timber.log.Timber

class ReferralHelper(val activity: AppCompatActivity): LifecycleObserver, Branch.BranchReferralInitListener {

    /**
     * The setter also posts the value to initializationFinished, so observers hear about failures
     * as well as successes. postValue allows the Branch callback to set it from any thread.
     */
    var isInitialized: Boolean = false
    set(value) {
        field = value
        initializationFinished.postValue(value)
    }

    /**
     * Holds no value until the first onInitFinished sets isInitialized.
     */
    val initializationFinished by lazy { MutableLiveData<Boolean>() }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // Passing intent data lets Branch read a link that opened the activity. The result arrives
        // later in onInitFinished.
        val sessionBuilder = Branch.sessionBuilder(activity).withCallback(this)
        sessionBuilder.withData(activity.intent?.data).init()
    }

    /**
     * Do a re-init, notice that we're calling reInit rather than init now
     */
    fun onNewIntent() {
        // The result arrives in onInitFinished, just as it does after onStart.
        Branch.sessionBuilder(activity).withCallback(this).reInit()
    }

    override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
        // On error this only logs and clears the flag. AppCache.branchData keeps whatever an
        // earlier session saved.
        if (error != null) {
            Timber.e("Branch error: ${error.message}")
            isInitialized = false
        } else {
            Timber.i("Branch referringParams: $referringParams")
            // A tracking failure is logged and swallowed, so the parameters are still cached and
            // the flag is still set.
            try {
                (referringParams?.optString("+url") ?: referringParams?.optString("+non_branch_link"))?.let {
                    Track.deepLink(it)
                }
            } catch (t: Throwable) {
                Timber.w(t)
            }
            // The whole JSON is stored as one string, which the companion's branchData parses back
            // into a map.
            AppCache.branchData = referringParams.toString()

            isInitialized = true
        }
    }

    /**
     * The first matching case wins. For example, a guaranteed Branch match for a subscriber opens
     * OnsidePlus even when the intent carries "msg". An intent with only "disc" opens Pickers, and
     * one with no matching data or extras opens League.
     */
    fun getTabForIntent(): TabBarItem {
        val intent = activity.intent
        return when {
            // branchData is the cached map, so this can reflect parameters from an earlier
            // session.
            branchData?.get("+match_guaranteed") == "true" && Session.user.hasBestBetsSubscription -> TabBarItem.OnsidePlus
            intent.dataString?.contains("/bestbets") == true -> TabBarItem.OnsidePlus
            intent.hasExtra("cp_list") -> TabBarItem.OnsidePlus
            intent.hasExtra("msg") || intent.hasExtra("comp_invite") || intent.hasExtra("comp") -> TabBarItem.Social
            intent.hasExtra("disc") -> TabBarItem.Pickers
            else -> TabBarItem.League
        }
    }

    companion object {

        fun initialize(context: Context) {
            // Test mode and logging are switched on before getAutoInstance creates the instance.
            if (Util.isDebugBuild())  {
                Branch.enableTestMode()
                Branch.enableLogging()
            }
            Branch.getAutoInstance(context)

            if (UserRepo.appUserLoaded) {
                setUserIdentity()
            }
        }

        fun setUserIdentity() {
            // A user id of zero or below means there is no signed-in user, so no identity is sent.
            if (Session.userId > 0) {
                Branch.getInstance().setIdentity(Session.userId.toString())
            }
        }

        fun logout() {
            Branch.getInstance().logout()
        }

        /**
         * Parses AppCache.branchData again on every read, with no caching. Each use therefore pays
         * for a parse and sees the latest saved data.
         */
        val branchData: Map<String, String>?
            get() = Serializer.mapFromJson(AppCache.branchData)

        /**
         * Logs in only when Branch reports a guaranteed match and the data contains "wid". The wid
         * goes out as a webapp login, and this suspends on ApiClient.login.
         */
        suspend fun loginFromReferral() {
            branchData?.run {
                if (this["+match_guaranteed"] == "true") {
                    Timber.i("MATCHED!")
                    this["wid"]?.let { widStr ->
                        Timber.i("WID=$widStr")
                        val webLogin = ApiClient.login(LoginRequest(LoginSource.webapp, null, null, widStr, null, null, null))
                        val response = webLogin.body()
                        val detail = response?.userDetail

                        // The session is only handed to Session when the HTTP call succeeded and
                        // both the body and its userDetail are present.
                        if (webLogin.isSuccessful && response != null && detail != null) {
                            Timber.i("branch login success")
                            Session.loggedInWebApp(response.sessionId, detail)

                        } else {
                            Timber.e("Unable to login from webapp: $widStr")
                        }
                    }
                }
            }
        }


        fun debugBranchData(context: Context) {
            Timber.e("branchData: $branchData")
            // Shows each entry as a "key=value" line, or an empty message when there is no data.
            val msg = branchData?.asIterable()?.joinToString("\n") { it.key + "=" + it.value } ?: ""
            AppDialog.builder(context, "Branch Data").setMessage(msg).setPositiveButton("OK") {_, _ -> }.show()
        }

        fun rewardReferral(deviceId: String) {
            branchData?.let {
                val userId = it["user_id"]
                val isFirstSession = it["+is_first_session"]?.toBoolean()
                Timber.d("rewardReferral: $userId $isFirstSession")
                // toBoolean accepts "true" in any letter case, and a missing key fails the check.
                if (!userId.isNullOrEmpty() && isFirstSession == true) {
                    // Fire-and-forget: the reward call runs on ApiScope.io while this function
                    // returns at once.
                    GlobalScope.launch(ApiScope.io) {
                        ApiClient.rewardReferral(userId, deviceId)
                    }
                }
            }
        }

        /**
         * Builds a sharing link whose user_id control parameter uses the same key that
         * rewardReferral reads.
         */
        fun setReferralUrl(context: Context) {
            val linkProperties = LinkProperties()
                    .setFeature("sharing")
                    .addControlParameter("user_id", Session.userId.toString())
                    .addControlParameter("android_url", "market://details?id=com.renvanix")

            val buo = BranchUniversalObject()
            // Runs asynchronously, then stores and saves the resulting url on the account.
            buo.generateShortUrl(context, linkProperties) { url, error ->
                Timber.d("Url: $url")
                Session.account.referralUrl = url
                Session.saveAccount()
            }
        }
    }
}
