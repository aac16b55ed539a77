/*
 * Builds themed alert dialogs and keeps a single app-wide wait dialog, plus ready-made prompts for
 * invites, maintenance and rating. The wait helpers share the `dialog` and `waitJob` fields. Each
 * helper calls `dismiss` before creating a new wait dialog, so only one is tracked at a time. The
 * rating flow starts at `showRateAppDialogs` and branches to either the feedback prompt or the
 * Play prompt, logging events with a shared parameter map.
 */
package com.renvanix.util

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.StringRes
import com.renvanix.R
import com.renvanix.analytics.EventOld
import com.renvanix.analytics.Screen
import com.renvanix.analytics.Track
import com.renvanix.model.Session
import com.renvanix.ui.global.WaitDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

object AppDialog {
  private val tag = AppDialog::class.java.simpleName

  /**
   * Holds the wait dialog currently shown through these helpers. The show methods check its type,
   * and `dismiss` resets it to null.
   */
  private var dialog: Dialog? = null
  /**
   * Starts as an idle Job so `dismiss` can always cancel it. `showWaitWithDelay` replaces it with
   * the launched coroutine.
   */
  private var waitJob: Job = Job()

  fun builder(context: Context, @StringRes titleRes: Int) = builder(context, context.getString(titleRes))

  fun builder(context: Context, title: CharSequence? = null): AlertDialog.Builder {
    val builder = AlertDialog.Builder(context, R.style.theme_dialog)

    if (title != null) {
      // Inflated without a parent because the builder attaches it as the title. The cast requires
      // the layout's root view to be a TextView.
      val titleView = LayoutInflater.from(context).inflate(R.layout.view_alert_title, null) as TextView

      titleView.text = title
      builder.setCustomTitle(titleView)
    }

    return builder
  }

  fun dismiss() {
    try {
      // Cancelling first stops a delayed wait dialog that is still in its delay from appearing
      // later.
      waitJob.cancel()

      dialog?.dismiss()
    } catch (t: Throwable) {
      Timber.e("dismissDialog", t)
    } finally {
      // Cleared even when dismissing throws, so the next show starts from an empty slot.
      dialog = null
    }
  }

  fun showWait(context: Context, blocking: Boolean = false) {
    // An existing wait dialog is reused, and `blocking` can only make it non-cancelable. For
    // example, `showWait(ctx)` followed by `showWait(ctx, true)` keeps the same dialog, now
    // non-cancelable.
    if (dialog is WaitDialog) {
      if (blocking) dialog?.setCancelable(false)
      return
    }

    dismiss()

    dialog = WaitDialog(context, !blocking)

    dialog?.show()
  }

  fun showWaitBlocking(context: Context, blocking: Boolean = true) {
    if (dialog is WaitDialog) {
      Timber.d("is WaitDialog")

      if (blocking) dialog?.setCancelable(false)

    }

    // Unlike `showWait`, this method does not return after the type check. Any existing wait
    // dialog is therefore dismissed and replaced.
    dismiss()

    dialog = WaitDialog(context, !blocking)

    dialog?.show()
  }

  fun showWaitWithDelay(context: Context, delay: Long = 1500L) {
    if (dialog is WaitDialog) return
    // Only an Activity context is accepted. With any other context, nothing is shown.
    if (context !is Activity) return

    dismiss()

    // With the default of 1500 ms, a `dismiss` within that time cancels the job, and no dialog
    // appears.
    waitJob = GlobalScope.launch {
      delay(delay)

      Utils.runOnUiThread(context) {
        dialog = WaitDialog(context, true)

        dialog?.show()
      }
    }
  }


  fun inviteFriends(context: Context) {
    // Falls back to the download link resource when the session has no referral URL.
    val link = Session.referralUrl ?: context.getString(R.string.site_download_link)
    val message = context.getString(R.string.smstext_lbl, link)

    Util.sendMessageChooser(message, "Invite With", context)

    EventOld.log("Invite")
    Track.screen(Screen.InviteFriends)
  }

  
  fun showMaintenanceDialog(activity: Activity) {
    builder(activity, "Maintenance Update")
        .setMessage(R.string.maintenance)
        .setPositiveButton(android.R.string.ok) { _, _ -> activity.finishAffinity() }
        .setOnDismissListener { activity.finishAffinity() }
        .show()
  }

  fun showRateAppDialogs(ctx: Context) {
    // This map is shared by every event in the rating flow, so each event carries the app version.
    val params = mutableMapOf(
        "appVersion" to DeviceUtils.versionName
    )

    AppDialog.builder(ctx)
        .setMessage("Have we earned 5 stars yet?")
        .setNegativeButton(Util.string(R.string.no_lbl)) { dialog, _ ->
          EventOld.log("ReviewNoLike", params)

          dialog.dismiss()

          showSendFeedbackDialog(ctx, params)
        }
        .setPositiveButton(Util.string(R.string.yes_lbl)) { dialog, _ ->
          EventOld.log("ReviewYesLike", params)

          dialog.dismiss()

          showWouldLikeToRateApp(ctx, params)
        }
        .show()

    // Logged right after `show` returns, when the prompt appears rather than when the user
    // answers.
    EventOld.log("ReviewPrompt", params)
  }

  private fun showSendFeedbackDialog(context: Context, params: Map<String, String>) {
    AppDialog.builder(context)
        .setMessage(R.string.popup_sendfeedback_lbl)
        .setNegativeButton(R.string.nothanks_btn) { dialog, _ ->
          EventOld.log("ReviewCancel", params)

          dialog.dismiss()
        }
        .setPositiveButton(R.string.sendfeedback_lbl) { dialog, _ ->
          EventOld.log("ReviewNoFeedback", params)

          dialog.dismiss()

          val text =  context.getString(R.string.feedbackononsidesports_lbl)
          val title = context.getString(R.string.sendfeedback_lbl)
          val emailTo = context.getString(R.string.feedback_email_to)

          Util.sendEmail(text, "", title, emailTo, context)
        }
        .show()
  }

  private fun showWouldLikeToRateApp(context: Context, params: Map<String, String>) {
    AppDialog.builder(context)
        .setMessage(R.string.popup_reviewusgoogle_lbl)
        .setNegativeButton(R.string.no_lbl) { dialog, _ ->
          EventOld.log("ReviewCancel", params)

          dialog.dismiss()
        }
        .setPositiveButton(Util.string(R.string.yes_lbl)) { dialog, _ ->
          EventOld.log("ReviewYesReview", params)

          dialog.dismiss()

          Util.openGooglePlay(context)
        }
        .show()

    // Logged as soon as this second prompt is shown, before the user picks a button.
    EventOld.log("ReviewYesNoReview", params)
  }
}
