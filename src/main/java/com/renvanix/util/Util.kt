/*
 * Stateless helpers used across the app. Those that need resources or settings read them on each
 * call, through the Application instance, the current configuration's locale or the signed-in
 * account, so results follow changes made after start-up. The drawable helpers build on each
 * other: starDrawable takes the tinted icon from styledDrawableIcon and repeats it through
 * StarsDrawable. The intent helpers share one rule, adding FLAG_ACTIVITY_NEW_TASK whenever the
 * context is not an Activity, and mail and share go through a chooser.
 */
package com.renvanix.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.view.ContextThemeWrapper
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import com.renvanix.BuildConfig
import com.renvanix.R
import com.renvanix.analytics.Track
import com.renvanix.application.OnsideSports
import com.renvanix.model.League
import com.renvanix.model.Session
import com.renvanix.model.betting.LineScope
import com.renvanix.model.Line
import com.renvanix.ui.auth.AuthActivity
import com.renvanix.ui.global.ToggleBar
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * App-wide helpers: resources read through the Application, user settings (odds format, units),
 * league capabilities, and intents to the browser, the store and mail apps.
 */
object Util {

    /**
     * A getter, so OnsideSports.instance is read on each use rather than captured when this object
     * is first loaded.
     */
    private val app: OnsideSports get() = OnsideSports.instance

    /**
     * Countries and territories whose players and odds follow the US conventions.
     */
    private val usAndTerritories = setOf("US", "PR", "GU", "VI", "AS", "MP", "UM")

    /**
     * Countries that do not use the metric system.
     */
    private val nonMetricCountries = setOf("US", "LR", "MM")

    //region Resources

    /**
     * A string resource, formatted with [args] when any are given.
     */
    @JvmStatic
    fun string(@StringRes resId: Int, vararg args: Any?): String =
        if (args.isEmpty()) app.resources.getString(resId) else app.resources.getString(resId, *args)

    /**
     * The drawable inflated with [styleRes] as its theme, so its themed colours come from that
     * style, and tinted with the style's iconColor when it has one.
     */
    @JvmStatic
    fun styledDrawableIcon(@DrawableRes drawableRes: Int, @StyleRes styleRes: Int): Drawable {
        val themed = ContextThemeWrapper(app, styleRes)
        // mutate gives this drawable its own state, so the tint below does not change other
        // drawables loaded from the same resource; the !! throws if the resource cannot be loaded.
        val drawable = AppCompatResources.getDrawable(themed, drawableRes)!!.mutate()
        // Reads iconColor from the wrapped theme. When the style leaves it unset, the drawable
        // keeps its own colours, and the attributes are recycled even if reading throws.
        val attrs = themed.theme.obtainStyledAttributes(intArrayOf(R.attr.iconColor))
        try {
            if (attrs.hasValue(0)) {
                DrawableCompat.setTint(drawable, attrs.getColor(0, 0))
            }
        } finally {
            attrs.recycle()
        }
        return drawable
    }

    /**
     * A row of [stars] star icons in [style], each [textSize] pixels high; null when there is no
     * star to show.
     */
    @JvmStatic
    @JvmOverloads
    fun starDrawable(@StyleRes style: Int, stars: Int, textSize: Float = Measure.densityFloat(14)): Drawable? {
        if (stars <= 0) return null
        val star = styledDrawableIcon(R.drawable.ic_light_star, style)
        // The size is rounded to whole pixels and kept at least 1, so a size below 0.5 still gives
        // a drawable of positive width. Bounds are preset to the intrinsic size, so callers can
        // draw it without sizing it.
        return StarsDrawable(star, stars, textSize.roundToInt().coerceAtLeast(1)).apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
    }

    /**
     * Draws one icon [count] times side by side, each [size] pixels square.
     */
    private class StarsDrawable(private val star: Drawable, private val count: Int, private val size: Int) : Drawable() {
        override fun draw(canvas: Canvas) {
            for (i in 0 until count) {
                // Each copy sits size pixels to the right of the last: three stars of 14 px start
                // at 0, 14 and 28 and fill the 42 px intrinsic width.
                val left = bounds.left + i * size
                star.setBounds(left, bounds.top, left + size, bounds.top + size)
                star.draw(canvas)
            }
        }

        override fun getIntrinsicWidth() = size * count
        override fun getIntrinsicHeight() = size
        /**
         * Alpha and the colour filter go to the single icon, which is drawn count times, so they
         * reach every star.
         */
        override fun setAlpha(alpha: Int) { star.alpha = alpha }
        override fun setColorFilter(colorFilter: ColorFilter?) { star.colorFilter = colorFilter }
        @Suppress("OVERRIDE_DEPRECATION")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }

    //endregion

    //region Settings and device

    @JvmStatic
    fun isDebugBuild(): Boolean = BuildConfig.DEBUG

    @JvmStatic
    fun isSDKBelow(sdk: Int): Boolean = Build.VERSION.SDK_INT < sdk

    /**
     * The locale of the app's current configuration.
     */
    @JvmStatic
    val locale: Locale
        get() = app.resources.configuration.locales[0] ?: Locale.getDefault()

    /**
     * The zone dates from the server are read in: the device's zone.
     */
    @JvmStatic
    val timeZone: DateTimeZone
        get() = DateTimeZone.getDefault()

    /**
     * A locale with no region has an empty country, which is not in the set, so it counts as
     * outside the US.
     */
    @JvmStatic
    val isNotUSorTerritories: Boolean
        get() = locale.country.uppercase(Locale.US) !in usAndTerritories

    /**
     * Decimal odds when the user chose them, or with the default format outside the US.
     */
    @JvmStatic
    fun getUseDecimalOdds(): Boolean = when (Session.account.oddsFormat) {
        // Without a chosen format the region decides: decimal outside the US and its territories,
        // the other format inside them.
        null -> isNotUSorTerritories
        else -> Session.account.oddsFormat == Const.ODDS_FORMAT_DECIMAL
    }

    /**
     * Fractional has no regional default; it is used only when the account chose it.
     */
    @JvmStatic
    fun getUseFractionalOdds(): Boolean = Session.account.oddsFormat == Const.ODDS_FORMAT_FRACTIONAL

    /**
     * An empty country is not in the set, so a locale without a region counts as metric.
     */
    @JvmStatic
    fun getUseMetricSystem(): Boolean = locale.country.uppercase(Locale.US) !in nonMetricCountries

    /**
     * Sends an anonymous user to log in or sign up; true when it did, so the caller stops.
     */
    @JvmStatic
    fun redirectIfAnon(context: Context?): Boolean {
        // Callers are expected to stop their own action when this returns true, because the auth
        // screen has already been opened.
        if (Session.isAnonymous) {
            AuthActivity.openForAnonymous(context)
            return true
        }
        return false
    }

    /**
     * Headers sent with the pages shown in web views, the same that identify the app to the API.
     */
    @JvmStatic
    val webViewHeaders: Map<String, String>
        get() = mapOf(
            "SL-Locale" to locale.toString(),
            "SL-Version" to Track.analyticsAppVersion,
            "SL-ContextDeviceType" to "android",
            "SL-ContextOSVersion" to Build.VERSION.RELEASE
        )

    //endregion

    //region Leagues and lines

    @JvmStatic
    fun isBetTrends(league: League?): Boolean = league != null && League.getAvailableTrends.contains(league.id)

    @JvmStatic
    fun isConsensus(league: League?): Boolean = league != null && !league.isSoccer() && !league.isFight()

    /**
     * One toggle per bet scope the league plays (only those in [availableScopes] when given), the
     * one equal to [scope] selected.
     */
    @JvmStatic
    @JvmOverloads
    fun getScopeFilter(league: League, scope: LineScope?, availableScopes: Set<LineScope>? = null): List<ToggleBar.Toggle> {
        // Hockey plays three periods, and baseball, soccer and college basketball use halves only.
        // Every other league offers halves and four periods, all after the full game.
        val scopes = when {
            league.isHockey() -> listOf(LineScope.Full, LineScope.P1, LineScope.P2, LineScope.P3)
            league.isBaseball() || league.isSoccer() || (league.isBasketball() && league.isCollege()) -> listOf(LineScope.Full, LineScope.H1, LineScope.H2)
            else -> listOf(LineScope.Full, LineScope.H1, LineScope.H2, LineScope.P1, LineScope.P2, LineScope.P3, LineScope.P4)
        }
        // The filter keeps the league's order. A scope outside the list selects nothing, and an
        // empty availableScopes yields no toggles.
        return scopes
            .filter { availableScopes == null || availableScopes.contains(it) }
            .map { ToggleBar.Toggle(scopeLabel(league, it), it, it == scope) }
    }

    /**
     * The when is an expression over every LineScope value, so adding a value breaks compilation
     * until it gets a label here. The period labels change for hockey, and H1 changes for
     * baseball.
     */
    private fun scopeLabel(league: League, scope: LineScope): String = string(
        when (scope) {
            LineScope.Full -> R.string.game_acronym_lbl_full
            LineScope.H1 -> if (league.isBaseball()) R.string.f5_lbl else R.string._1h_lbl
            LineScope.H2 -> R.string._2h_lbl
            LineScope.P1 -> if (league.isHockey()) R.string.h_1p_lbl else R.string._1p_lbl
            LineScope.P2 -> if (league.isHockey()) R.string.h_2p_lbl else R.string._2p_lbl
            LineScope.P3 -> if (league.isHockey()) R.string.h_3p_lbl else R.string._3p_lbl
            LineScope.P4 -> R.string._4p_lbl
            LineScope.Unknown -> R.string.empty
            LineScope.Inn1 -> R.string.inn1
            LineScope.Inn2 -> R.string.inn2
            LineScope.Inn3 -> R.string.inn3
            LineScope.Inn4 -> R.string.inn4
            LineScope.Inn5 -> R.string.inn5
            LineScope.Inn6 -> R.string.inn6
            LineScope.Inn7 -> R.string.inn7
            LineScope.Inn8 -> R.string.inn8
            LineScope.Inn9 -> R.string.inn9
        }
    )

    /**
     * American odds as a decimal factor, e.g. "+150" gives 2.5 and "-200" gives 1.5.
     */
    @JvmStatic
    fun americanToDecimal(odds: String?): Float = Line.usOddsToDecimalFactor(odds)

    /**
     * The percentile (0 to 100) of a z-score under the normal distribution; null when it is not a
     * number.
     */
    @JvmStatic
    fun percentileFor(z: Float): Float? {
        // Infinities pass this check and give 100 for positive infinity and 0 for negative.
        if (z.isNaN()) return null
        return (normalCdf(z.toDouble()) * 100).toFloat()
    }

    /**
     * Normal cumulative distribution by the Abramowitz-Stegun approximation of erf (error below
     * 1.5e-7).
     */
    private fun normalCdf(z: Double): Double {
        // erf is computed for |z| only and then mirrored. For z = 1: x ≈ 0.7071, t ≈ 0.812, erf ≈
        // 0.6827, so the CDF is about 0.8413 and percentileFor returns about 84.13. For z = -1 it
        // returns about 15.87.
        val x = abs(z) / sqrt(2.0)
        val t = 1.0 / (1.0 + 0.3275911 * x)
        val poly = t * (0.254829592 + t * (-0.284496736 + t * (1.421413741 + t * (-1.453152027 + t * 1.061405429))))
        val erf = 1.0 - poly * exp(-x * x)
        return if (z >= 0) 0.5 * (1.0 + erf) else 0.5 * (1.0 - erf)
    }

    /**
     * Every day from [endDate] to today, oldest first (or from today to [endDate] when it lies
     * ahead).
     */
    @JvmStatic
    fun dateRange(endDate: LocalDate): List<LocalDate> {
        // Both bounds are inclusive, and the list is ordered whichever side endDate is on: an
        // endDate three days back gives four days ending today, and an endDate equal to today
        // gives only today.
        val today = LocalDate.now()
        var day = if (endDate.isBefore(today)) endDate else today
        val last = if (endDate.isBefore(today)) today else endDate
        val dates = mutableListOf<LocalDate>()
        while (!day.isAfter(last)) {
            dates.add(day)
            day = day.plusDays(1)
        }
        return dates
    }

    //endregion

    //region Intents

    @JvmStatic
    fun openWeb(url: String, context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // A context that is not an Activity has no task to start into, so the platform requires
        // NEW_TASK or startActivity throws. ActivityNotFoundException is not caught here and
        // reaches the caller when no app opens the URL.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * The app's page in the Play Store app, or on the web when the store app is missing.
     */
    @JvmStatic
    fun openGooglePlay(context: Context) {
        val packageName = context.packageName
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Without an app that handles market links, the same page opens through openWeb, which
            // applies its own flag rule.
            openWeb("https://play.google.com/store/apps/details?id=$packageName", context)
        }
    }

    /**
     * Lets the user pick a mail app to write to [emailTo] with [subject] and [body]; the picker
     * is titled [chooserTitle].
     */
    @JvmStatic
    fun sendEmail(subject: String, body: String, chooserTitle: String, emailTo: String, context: Context) {
        // SENDTO with a bare mailto: URI offers only apps that handle mail; the recipient travels
        // in EXTRA_EMAIL as an array, as that extra requires.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf(emailTo))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
        }
        startChooser(intent, chooserTitle, context)
    }

    /**
     * Both support helpers send an empty body under the feedback title and differ only in the
     * address resource.
     */
    @JvmStatic
    fun sendSupportEmail(subject: String, context: Context) =
        sendEmail(subject, "", context.getString(R.string.sendfeedback_lbl), context.getString(R.string.feedback_email_to), context)

    @JvmStatic
    fun sendCustomerServiceEmail(subject: String, context: Context) =
        sendEmail(subject, "", context.getString(R.string.sendfeedback_lbl), context.getString(R.string.customer_service_email_to), context)

    /**
     * Lets the user pick an app (messages, mail...) to send [message] with.
     */
    @JvmStatic
    fun sendMessageChooser(message: String, title: String, context: Context) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            // The text/plain type lets any app that accepts plain text be offered in the chooser.
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, message)
        }
        startChooser(intent, title, context)
    }

    private fun startChooser(intent: Intent, title: String, context: Context) {
        val chooser = Intent.createChooser(intent, title)
        // The flag goes on the chooser, because that is the intent actually started; the chooser
        // then launches the wrapped intent.
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    //endregion

    //region Files

    /**
     * Writes [bitmap] as a JPEG into a new file of the cache folder, for an upload.
     */
    @JvmStatic
    fun tempFileForBitmap(bitmap: Bitmap, context: Context): File {
        // createTempFile puts a unique part between the prefix and the suffix, so calls never
        // overwrite each other's files; the file is left in place for the caller.
        val file = File.createTempFile("upload", ".jpg", context.cacheDir)
        // use closes the stream even when compress throws; 90 is the JPEG quality out of 100.
        FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        }
        return file
    }

    //endregion
}
