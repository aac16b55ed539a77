/*
 * Builds the settings screen: it shows the version and the user's location, saves odds format and
 * logo choices to Session.account, and links to profile, push, legal pages, invite, feedback,
 * sign-up and logout. onCreate wires every control, and onResume refreshes the location label
 * after the location screen returns. Checking purchases is lazy: the first tap connects the
 * StoreViewModel billing client, and only after a successful connection are the observers
 * registered that fetch, verify and report purchases. Logout asks for confirmation, calls the API
 * off the main thread, then clears the session and restarts at the splash screen.
 */
package com.renvanix.ui.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatSpinner
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.EventOld
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.events.BankrollAmountChangedEvent
import com.renvanix.extensions.inflateAndAdd
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.extensions.spanSize
import com.renvanix.global.CrashLog
import com.renvanix.model.Account
import com.renvanix.model.Session
import com.renvanix.model.bankroll.BankrollFeature
import com.renvanix.model.bankroll.BankrollFeatureItem
import com.renvanix.model.bankroll.BankrollWinnings
import com.renvanix.model.bankroll.LevelDelta
import com.renvanix.model.bankroll.LevelUp
import com.renvanix.persistence.AppCache
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.activities.WebViewActivity
import com.renvanix.ui.auth.AuthActivity
import com.renvanix.ui.league.LeagueTabActivity
import com.renvanix.ui.location.EnterLocationActivity
import com.renvanix.ui.profile.EditProfileActivity
import com.renvanix.ui.splash.SplashActivity
import com.renvanix.util.AppDialog
import com.renvanix.util.DeviceUtils
import com.renvanix.util.Snack
import com.renvanix.util.Util
import com.renvanix.viewmodel.StoreViewModel
import kotlinx.android.synthetic.main.activity_settings.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class SettingsActivity : BaseToolbarActivity() {

  override val contentResource = R.layout.activity_settings
  /**
   * Read once when the activity is constructed; the two literal string comparisons are constant,
   * so in practice internal users and debug builds decide it.
   */
  private val showEasterEggs = Session.user.isInternal || Util.isDebugBuild() || "prod" == "alpha" || "prod" == "stage"

  private val model by viewModels<StoreViewModel>()
  /**
   * Ensures the connection observer, the purchase observers and the billing connection are set up
   * once per activity; every later tap only calls fetchPurchases.
   */
  private var billingClientInitialized = false

  companion object {
    fun open(context: Context) {
      context.startActivity(Intent(context, SettingsActivity::class.java))
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    toolbar.setTitle(R.string.settings_lbl)

    // Construct Version Number
    val sb = StringBuilder()
    // Produces the label, a space, the version name, the version code in parentheses and a
    // trailing space.
    sb.append(getString(R.string.version_lbl)).append(" ").append(DeviceUtils.versionName).append(" (").append(DeviceUtils.versionCode).append(") ")
    versionView.text = sb.toString()

    userLocation.text = AppCache.userLocationState ?: "Please Enter"

    val adapter = ArrayAdapter.createFromResource(this, R.array.settings_odds_formats, R.layout.spinner_settings_dropdown_item)
    adapter.setDropDownViewResource(R.layout.spinner_settings_item)
    oddsFormat.adapter = adapter

    // Set inital value from Session
    val oddsFormatIndex: Int = if (Session.account.oddsFormat == null)  {
      0
    } else if (Util.getUseDecimalOdds()) {
      1
    } else if (Util.getUseFractionalOdds()) {
      2
    } else {
      3
    }

    // The selection is set before the listener below is attached, so this call does not run the
    // save code.
    oddsFormat.setSelection(oddsFormatIndex)

    findViewById<AppCompatSpinner>(R.id.oddsFormat)!!.onItemSelectedListener =
        object : AdapterView.OnItemSelectedListener {
          override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Position 0 stores null, which the index mapping above turns back into position 0 on
            // the next open.
            Session.account.oddsFormat = when (position) {
              1 -> "decimal"
              2 -> "fraction"
              3 -> "us"
              else -> null
            }
            Session.saveAccount()
          }

          override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

    // The newline in "Show Logos" sits at index 10, so spanSize gets 11, the first character of
    // the subtitle line.
    SpannableString("Show Logos\nMay not be available for some leagues").apply {
      spanSize(.65f, indexOf("\n")+1)

      (LayoutInflater.from(this@SettingsActivity).inflateAndAdd(R.layout.view_settings_apns_item, settingsLayout) as PushNotificationSettingView)
          .initialize(this, Session.account.logosEnabled) { _, isChecked ->
            Session.account.logosEnabled = isChecked
            // Each toggle is persisted immediately, not only in onDestroy.
            Session.saveAccount()
          }
    }

    buttonProfile.setOnClickListener{ EditProfileActivity.open(this) }

    buttonPush.setOnClickListener { PushSettingsActivity.open(this) }

    buttonLogout.setOnClickListener {
      Track.event(Event.LogOut)
      logout()
    }

    buttonTerms.setOnClickListener {
      WebViewActivity.open(this, getString(R.string.termsofuse_lbl), "http://www.vendor.example/terms/inapp")
    }

    buttonPrivacy.setOnClickListener {
      WebViewActivity.open(this, getString(R.string.privacypolicy_lbl), "http://www.vendor.example/privacy/inapp")
    }

    buttonInvite.setOnClickListener { AppDialog.inviteFriends(this) }

    buttonFeedback.setOnClickListener {
      Track.event(Event.SendFeedback)
      val debugid = AppCache.debugId
      Util.sendSupportEmail(
          "${getString(R.string.feedbackononsidesports_lbl)} for Android v${DeviceUtils.versionName} ($debugid)",
          this)
      CrashLog.record(RuntimeException("Support Email"))
    }

    // Anonymous users get a sign-up button in place of purchases and logout, and cannot edit a
    // profile; the click listeners on the hidden buttons stay set.
    if (Session.isAnonymous) {
      buttonPurchases.visibility = View.GONE
      buttonSignUp.visibility = View.VISIBLE
      buttonSignUp.setDoubleClickListener(View.OnClickListener {
        AuthActivity.openForAnonymous(this)
      })
      buttonProfile.setEnabled(false)
      buttonLogout.visibility = View.GONE
    }

    buttonPurchases.setDoubleClickListener(View.OnClickListener {
      // The wait dialog stays up until one of the connection or purchase observers dismisses it.
      AppDialog.showWait(this, true)

      if (!billingClientInitialized) {
        // Registered before initializeBillingClient starts the connection: a success registers the
        // purchase observers and fetches in-app purchases, and a failure dismisses the wait dialog
        // and shows an error.
        model.billingClientConnection.observe(this) { connectionResult ->
          if (connectionResult.getOrNull() != null) {
            initializeModelForPurchaseCheck()
            model.fetchInAppPurchases()
          } else if (connectionResult.exceptionOrNull() != null) {
            AppDialog.dismiss()
            Snack.showError("There was an error checking your purchases")
          }
        }

        model.initializeBillingClient(BillingClient.newBuilder(this))

        // Set as soon as the connection is requested, not when it succeeds, so a second tap goes
        // straight to fetchPurchases.
        billingClientInitialized = true
      }else {
        model.fetchPurchases()
      }
    })

    Track.screen(Screen.ProfileSettings)

    if (showEasterEggs) {
      val items = arrayOf("Show Winning Popup", "Show Level Popup", "Show Firebase Push Token")
      // A hidden debug menu opened by double-tapping the version label; the which index follows
      // the order of items.
      versionView.setDoubleClickListener(View.OnClickListener {
        AppDialog.builder(this)
            .setItems(items) { _, which ->
              when (which) {
                0 -> {
                  // Seeds sample winnings, posts the bankroll event and relaunches the league tabs
                  // as a new task with the back stack cleared.
                  Account.get.bankrollWinnings = BankrollWinnings(40f, 2, "")
                  EventBus.getDefault().post(BankrollAmountChangedEvent(false))
                  startActivity(Intent(this, LeagueTabActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                  })
                }
                1 -> {
                  // Same pattern as option 0, but with a sample level-up that carries one feature
                  // item.
                  Account.get.levelDelta = LevelDelta(1, 0f)
                  Account.get.levelUp = LevelUp(200, "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor " +
                      "incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam", 35f, listOf(
                      BankrollFeatureItem(BankrollFeature.ModifyUnits, "Modify star unit values")
                  ))
                  EventBus.getDefault().post(BankrollAmountChangedEvent(false))
                  startActivity(Intent(this, LeagueTabActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                  })
                }
                2 -> {
                  AppDialog.builder(this, "Firebase Push Token")
                      .setMessage(AppCache.pushToken)
                      .setPositiveButton("Copy") { _, _ ->
                        val clipboard: ClipboardManager =
                            getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        // Copies the current push token to the clipboard as plain text.
                        val clip = ClipData.newPlainText("Firebase Instance ID", AppCache.pushToken)
                        clipboard.setPrimaryClip(clip)
                      }
                      .setNegativeButton("Cancel") { _, _ -> }
                      .show()

                }
              }
            }
            .show()
      })
    }

    userLocation.setOnClickListener {
      EnterLocationActivity.open(this, false)
    }
  }

  override fun onResume() {
    super.onResume()
    // Repeated from onCreate because the location may have been changed on the location screen,
    // which is opened from this one.
    userLocation.text = AppCache.userLocationState ?: "Please Enter"
  }

  /**
   * Called once, from the first successful billing connection; each new subscriptions value
   * triggers fetchPurchases, whose result is handled by the second observer.
   */
  private fun initializeModelForPurchaseCheck() {
    model.subscriptions.observe(this) {
      model.fetchPurchases()
    }

    model.getPurchases().observe(this) { purchasesResult ->
      val purchases = purchasesResult.getOrNull()
      if (purchases != null) {
        // Only unacknowledged purchases are passed on; for example, with three purchases of which
        // two are acknowledged, one is verified, and if all three are acknowledged the user sees
        // "No purchases found".
        val unacknowledgedPurchases = arrayListOf<Purchase>()
        purchases.forEach { purchase ->
          if (!purchase.isAcknowledged) {
            unacknowledgedPurchases.add(purchase)
          }
        }
        if (unacknowledgedPurchases.isEmpty()) {
          AppDialog.dismiss()
          Snack.show("No purchases found")
          return@observe
        }
        // Verification runs in a coroutine, and the wait dialog remains until purchaseObservable
        // reports a result.
        lifecycleScope.launch { model.verifyPurchases(unacknowledgedPurchases) }
            ?.run { return@observe }
      }

      // A failed fetch dismisses the dialog, logs the exception and shows an error snack bar.
      purchasesResult.exceptionOrNull()?.let {
        AppDialog.dismiss()
        Timber.e(it)
        Snack.showError("There was an error checking your purchases")
        return@observe
      }
    }

    // Final step of a check: dismisses the wait dialog and reports success or failure of the
    // verification.
    model.purchaseObservable.observe(this) { purchasedItem ->
      AppDialog.dismiss()
      if (purchasedItem.isSuccess) {
        Snack.show("Purchases updated successfully!")
      } else {
        Snack.showError("Error updating your purchase, please contact support")
      }
    }
  }

  override fun onDestroy() {
    // Persists any account changes made on this screen before the activity goes away.
    Session.saveAccount()
    super.onDestroy()
  }

  // Logout confirmation pop
  fun logout() {
    // Only the positive button continues, by closing the dialog and calling logoutConfirmed.
    AppDialog.builder(this)
        .setMessage(R.string.popup_logoutbody_lbl)
        .setPositiveButton(R.string.logout_btn) { dialog, _ -> dialog.dismiss(); logoutConfirmed(); }
        .setNegativeButton(R.string.cancel_btn) { _, _ -> }
        .show()
  }

  private fun logoutConfirmed() {
    AppDialog.showWait(this, true)
    // The network call runs in apiScope, and the UI work is switched to ApiScope.main.
    apiScope.launch {
      val response = ApiClient.logout()
      if (response.isSuccessful) {
        // The session is cleared only after the server accepts the logout.
        Session.logout()
        EventOld.log("logout")
        withContext(ApiScope.main) {
          AppDialog.dismiss()
          // Finishes this task's activities and starts the splash screen with the "logout" extra
          // as a new task.
          finishAffinity()
          val intent = Intent(this@SettingsActivity, SplashActivity::class.java)
          intent.putExtra("logout", true)
          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          startActivity(intent)
        }
      }else {
        withContext(ApiScope.main) {
          // Falls back to the built-in message when the response message is null.
          Snack.showError(response.message() ?: "Sorry, could not log you out at this time.\nPlease check your connection and try again.")
        }

      }

    }
  }

  override fun logViewEvent() {
    // Uses the older event logger, in addition to the Track.screen call in onCreate.
    EventOld.log("Settings")
  }

}
