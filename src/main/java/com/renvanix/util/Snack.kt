/*
 * Shows snackbars, and one alert dialog, on the CoordinatorLayout of whichever activity
 * OnsideSports reports as active, so callers need no view of their own. Most entry points build a
 * Snackbar and pass it to showSnackBarInfo or showSnackBarError, which choose an icon and hand off
 * to showSnackBar to restyle the text and show it. The "InNextActivity" variants wait 750 ms on a
 * background dispatcher, then switch to Main and only then look up the layout. That way the
 * message lands on whichever activity is active after the delay. When no coordinator layout is
 * found, the snackbar calls show nothing.
 */
package com.renvanix.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.text.SpannableString
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.View.OnClickListener
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Track
import com.renvanix.application.OnsideSports
import com.renvanix.extensions.rootCoordinatorLayout
import com.renvanix.extensions.serverError
import com.renvanix.extensions.setDoubleClickListener
import com.renvanix.extensions.spanFont
import com.renvanix.extensions.spanSize
import com.renvanix.model.Game
import com.renvanix.ui.league.gamelist.GameNotificationActivity

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.Response

/**
 * Used to show snackbar messages. Note that the coordinator layout is searched
 * for using the active activity in OnsideSports.
 */
object Snack {

    private const val TAG = "NotificationMgr"

    /**
     * Evaluated on every access, so it follows the activity that is active at call time; it is
     * null when none is active or that activity yields no root coordinator layout.
     */
    val coordinatorLayout: CoordinatorLayout?
        get() = OnsideSports.instance.activeActivity?.rootCoordinatorLayout

    fun showBlueSnackbar(
        activity: Activity?,
        msg: String,
        duration: Int = Snackbar.LENGTH_LONG
    ) {
        // Unlike the other methods, this one ignores the shared getter and looks up
        // R.id.coordinatorLayout in the given activity; a null activity or a missing view means
        // nothing is shown.
        activity?.run {
            findViewById<CoordinatorLayout?>(R.id.coordinatorLayout)?.let {
                // msg is placed inside the font tag and parsed as HTML with the rest, so markup in
                // it is rendered (for example "<b>x</b>" appears bold) and the text is white.
                Snackbar.make(
                    it, HtmlCompat.fromHtml(
                        "<font color=\"#ffffff\">${msg}</font>",
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    ), duration
                ).apply {
                    // This snackbar bypasses showSnackBar, so it keeps the default text size and
                    // has no icon.
                    view.setBackgroundColor(
                        ContextCompat.getColor(
                            it.context,
                            R.color.notification_blue_background
                        )
                    )
                }.show()
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun show(msg: Int, duration: Int = Snackbar.LENGTH_SHORT) {
        // With no layout this is a silent no-op; the string resource is resolved by Snackbar.make.
        coordinatorLayout?.let {
            Snackbar.make(it, msg, duration).apply {
                showSnackBarInfo(this)
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun show(msg: CharSequence, duration: Int = Snackbar.LENGTH_SHORT) {
        coordinatorLayout?.let {
            Snackbar.make(it, msg, duration).apply {
                showSnackBarInfo(this)
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun showInNextActivity(
        msg: CharSequence,
        duration: Int = Snackbar.LENGTH_SHORT
    ) {
        // The delay gives a starting activity time to become the active one before show looks up
        // the layout.
        CoroutineScope(Dispatchers.Default).launch {
            delay(750)
            // Snackbar views are created and shown on the main thread, so the work moves back to
            // Main after the background delay.
            withContext(Dispatchers.Main) {
                show(msg, duration)
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun showWithAction(
        @StringRes msg: Int,
        @StringRes actionLabel: Int,
        action: OnClickListener,
        duration: Int = Snackbar.LENGTH_LONG
    ) {
        coordinatorLayout?.let {
            Snackbar.make(it, msg, duration).apply {
                // The action is attached before showSnackBar shows the bar; no icon is passed, so
                // only the text styling applies.
                setAction(actionLabel, action)
                showSnackBar(this)
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun showError(
        @StringRes msg: Int = R.string.error_generic,
        duration: Int = Snackbar.LENGTH_LONG
    ) {
        coordinatorLayout?.let {
            Snackbar.make(it, msg, duration).apply {
                showSnackBarError(this)
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun showError(msg: CharSequence, duration: Int = Snackbar.LENGTH_LONG) {
        coordinatorLayout?.let {
            Snackbar.make(it, msg, duration).apply {
                showSnackBarError(this)
            }
        }
    }

    fun showErrorInNextActivity(
        msg: CharSequence,
        duration: Int = Snackbar.LENGTH_LONG
    ) {
        CoroutineScope(Dispatchers.Default).launch {
            delay(750)
            withContext(Dispatchers.Main) {
                showError(msg, duration)
            }
        }
    }

    fun showErrorAlert(msg: String, context: Context? = null) {
        // An explicit context takes precedence over the active activity.
        val activity = context ?: OnsideSports.instance.activeActivity

        // Needs either a context or an active activity; the dialog is themed with
        // R.style.theme_dialog.
        AlertDialog.Builder(activity!!, R.style.theme_dialog)
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok) { _, _ ->

            }
            .show()
    }

    fun showApiError(res: Response<*>?, defaultMsg: String) {
        coordinatorLayout?.let {
            var msg = defaultMsg
            // A null response keeps defaultMsg, and so does a response whose serverError or its
            // message is null.
            res?.run {
                msg = serverError?.message
                    ?: defaultMsg
            }

            Snackbar.make(it, msg, Snackbar.LENGTH_LONG).apply {
                showSnackBarError(this)
            }
        }
    }


    @JvmStatic
    @JvmOverloads
    fun showErrorWithDismiss(
        @StringRes msg: Int,
        duration: Int = Snackbar.LENGTH_INDEFINITE
    ) {
        coordinatorLayout?.let {
            Snackbar.make(it, msg, duration).apply {
                // Inside apply, dismiss() acts on this Snackbar; with the default
                // LENGTH_INDEFINITE this button is how the bar closes.
                setAction(R.string.dismiss) { dismiss() }
                showSnackBarError(this)
            }
        }
    }

    @JvmStatic
    fun showGameNotification(game: Game, context: Context) {
        coordinatorLayout?.let {
            val msg = "Customize alerts for ${game.versusShort}\n" +
                    "Tap and hold the alarm icon to customize alerts"

            SpannableString(msg).apply {
                // The newline splits the title line from the hint. For versusShort "A vs B", the
                // title "Customize alerts for A vs B" has 27 characters, so spaceIndex is 27 and
                // the font span covers 0 to 27.
                val spaceIndex = indexOf("\n")
                spanSize(.75f, spaceIndex)
                spanFont("sans-serif-medium", 0, spaceIndex)

                Snackbar.make(it, this, Snackbar.LENGTH_LONG).apply {
                    view.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.notification_blue_background
                        )
                    )
                    // A double tap, not a single tap, opens the alert settings for this game and
                    // records the event.
                    view.setDoubleClickListener(OnClickListener {
                        GameNotificationActivity.open(game, context)
                        Track.event(Event.FollowGameTapToaster)
                    })
                    // The as? cast skips styling when the view with that id is not a TextView.
                    view.findViewById<View>(R.id.snackbar_text)?.run {
                        (this as? TextView)?.apply {
                            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                            maxLines = 3
                            gravity = Gravity.CENTER
                            setLineSpacing(0f, 1.2f)
                            setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.white
                                )
                            )
                        }
                    }
                }.show()
            }
        }
    }

    /**
     * LENGTH_INDEFINITE keeps the message on screen until OK is tapped.
     */
    fun showMaintenanceMessage() =
        showWithAction(
            R.string.maintenance,
            android.R.string.ok,
            OnClickListener {
                // finishAffinity closes the active activity together with the activities below it
                // in the task that share its affinity.
                OnsideSports.instance.activeActivity?.finishAffinity()
            },
            BaseTransientBottomBar.LENGTH_INDEFINITE
        )

    private fun showSnackBarInfo(snackBar: Snackbar) =
        showSnackBar(snackBar, R.drawable.snack_info)

    private fun showSnackBarError(snackBar: Snackbar) =
        showSnackBar(snackBar, R.drawable.snack_alert)

    /**
     * A null icon leaves the text without a drawable. Either way the text becomes 15sp and white
     * and wraps to at most 6 lines.
     */
    private fun showSnackBar(snackBar: Snackbar, @DrawableRes icon: Int? = null) =
        snackBar.view.apply {
            findViewById<View>(R.id.snackbar_text)?.run {
                (this as? TextView)?.apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                    setTextColor(ContextCompat.getColor(context, R.color.white))
                    maxLines = 6
                    icon?.run {
                        compoundDrawablePadding = Measure.densityInt(10)
                        // The icon is drawn at the start of the text with its intrinsic bounds and
                        // 10 units of padding.
                        setCompoundDrawablesWithIntrinsicBounds(this, 0, 0, 0)
                    }
                }
            }
        }.run {
            // The bar is shown only after the styling above has been applied, because apply
            // returns the view and run then calls show.
            snackBar.show()
        }
}
