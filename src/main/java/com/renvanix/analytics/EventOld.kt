/*
 * Sends app analytics to Firebase Analytics, Flurry and the Facebook app-events logger. Most
 * methods build a String parameter map and route it through `log(name, params)`, which writes to
 * Firebase and then to Flurry. The pick and parlay methods write to Firebase directly, bypassing
 * Flurry, and also record a Facebook purchase. The Firebase instance and Facebook logger are
 * fetched from `OnsideSports.instance` on each call, so the object holds no state beyond two
 * constant strings.
 */
package com.renvanix.analytics

import com.facebook.appevents.AppEventsLogger
import com.flurry.android.FlurryAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.renvanix.application.OnsideSports
import com.renvanix.extensions.queryStringToMap
import com.renvanix.extensions.toBundle
import com.renvanix.model.Game
import com.renvanix.model.GameStub
import com.renvanix.model.Parlay
import com.renvanix.model.Pick
import com.renvanix.model.Session
import com.renvanix.model.Team
import com.renvanix.model.UserHandle
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import com.renvanix.ui.Commentable
import com.renvanix.ui.global.Followable
import java.math.BigDecimal
import java.util.Currency
import kotlin.jvm.JvmStatic
import timber.log.Timber

object EventOld {
    const val EVENT_REGISTRATION = "newUserSignupSuccess"

    const val EVENT_LOGIN = "loginSuccess"

    /**
     * A custom getter, so every access builds a new `AppEventsLogger`; no logger is kept between
     * calls.
     */
    private val fbLogger: AppEventsLogger
        get() = AppEventsLogger.newLogger(OnsideSports.instance)

    /**
     * The query string's "name" entry becomes the Firebase event name and is removed so it is not
     * also sent as a parameter. If the map holds name=share and x=1, Firebase gets event "share"
     * with x=1. A missing or blank name drops the event.
     */
    fun reportGenericEvent(queryStr: String) {
        val map = queryStr.queryStringToMap.toMutableMap()
        val name = map["name"]
        map.remove("name")
        if (name.isNullOrBlank()) return
        Timber.e("generic event $name $map")
        val logger = FirebaseAnalytics.getInstance(OnsideSports.instance)
        logger.logEvent(name, map.toBundle())
    }

    /**
     * Reads `Session.user` at call time and gives Flurry and Firebase the same id string.
     */
    fun updateUser() {
        val user = Session.user
        FlurryAgent.setUserId(user.id.toString())

        val logger = FirebaseAnalytics.getInstance(OnsideSports.instance)
        logger.setUserId(user.id.toString())
    }

    @JvmStatic
    fun log(name: String, params: Map<String, String>?) {
        // firebase
        val logger = FirebaseAnalytics.getInstance(OnsideSports.instance)
        // Firebase gets the name with spaces replaced by underscores, e.g. "Make Pick" becomes
        // "Make_Pick", while Flurry below gets the original name. Null params pass a null bundle.
        logger.logEvent(name.replace(" ","_"), params?.toBundle())

        // flurry
        if (params == null || FlurryAgent.logEvent(name, params) == null) {
            FlurryAgent.logEvent(name)
        }
    }

    @JvmStatic
    fun log(s: String) {
        log(s, null)
    }

    @JvmStatic
    fun logFollowing(followable: Followable, isFollowing: Boolean, location: String) {
        if (followable is GameStub) {
            val eventName = if (isFollowing) "followGame" else "unfollowGame"
            val leagueName = (followable as? Game)?.league?.shortName ?: ""
            log(eventName, mapOf("type" to "nonPickFollow", "league" to leagueName))
        }
        if (followable is Team) {
            val leagueName = followable.league?.shortName ?: ""
            log(if (isFollowing) "followTeam" else "unfollowTeam", mapOf("league" to leagueName))
        }
        if (followable is UserHandle) {
            log(if (isFollowing) "followUser" else "unfollowUser", mapOf("location" to location))
        }
    }

    @JvmStatic
    fun logFollowing(followable: Followable, isFollowing: Boolean) {
        // Uses an empty location.
        logFollowing(followable, isFollowing, "")
    }

    /**
     * Records a Facebook purchase of 1 USD for each straight pick (`logParlay` uses 3). It then
     * sends a Firebase "pick" event directly, so Flurry is not told. "time" is "live" when the
     * game has in-play lines.
     */
    fun logPick(pick: Pick) {
        // facebook
        val logger = fbLogger
        logger.logPurchase(BigDecimal(1), Currency.getInstance("USD"))
        // firebase
        val params = mapOf<String, String>(
                "category" to "straight",
                "time" to if (pick.game.hasInPlayLines) "live" else "pre-game",
                "to-win" to (if (pick.toWinMode) "true" else "false"),
                "scope" to lineScopeStr(pick.line.scope, pick.game.isBaseball),
                "type" to lineTypeStr(pick.line.type),
                "amount" to pick.confidence.toString(),
                "league" to (pick.game.league?.shortName ?: "")
        )
        FirebaseAnalytics.getInstance(OnsideSports.instance).logEvent("pick", params.toBundle())
    }

    fun logParlay(parlay: Parlay) {
        // facebook
        val logger = fbLogger
        logger.logPurchase(BigDecimal(3), Currency.getInstance("USD"))
        // firebase
        val preGame = if(parlay.legs.lastOrNull()?.game?.hasInPlayLines == true) "live" else "pre-game"
        // Typed `Any` because "legs" is an Int count rather than a String.
        val params = mapOf<String, Any>(
                "category" to "parlay",
                "time" to preGame,
                "amount" to parlay.confidence.toString(),
                "legs" to parlay.legs.size
        )
        FirebaseAnalytics.getInstance(OnsideSports.instance).logEvent("pick", params.toBundle())
    }

    /**
     * A null `isBaseball` counts as false. `H1` becomes "F5" for baseball and "1H" otherwise. A
     * null or unlisted scope gives "unknown".
     */
    private fun lineScopeStr(scope: LineScope?, isBaseball:Boolean?): String {
        val baseball = isBaseball ?: false
        return when (scope) {
            LineScope.Full -> "FG"
            LineScope.H1 -> if (baseball) "F5" else "1H"
            LineScope.H2 -> "2H"
            LineScope.P1 -> "1P"
            LineScope.P2 -> "2P"
            LineScope.P3 -> "3P"
            LineScope.P4 -> "4P"
            else -> "unknown"
        }
    }

    /**
     * A null type, or one not listed, maps to "unknown".
     */
    private fun lineTypeStr(type: LineType?): String {
        return when (type) {
            LineType.Spread -> "spread"
            LineType.MoneyLine -> "moneyline"
            LineType.OverUnder -> "ou"
            LineType.TeamTotal -> "team total"
            LineType.GoalNoGoal -> "goal no goal"
            LineType.DoubleChance -> "double chance"
            LineType.BothTeamsToScore -> "both teams to score"
            else -> "unknown"
        }
    }

    @JvmStatic
    fun logFacebookEvent(name: String) {
        // Goes to Facebook only, with no Firebase or Flurry copy.
        fbLogger.logEvent(name)
    }

    @JvmStatic
    fun logPurchase(productId: String, cents: Int) {
        val map = mapOf( "pId" to productId, "productId" to productId, "price" to cents.toString() )
        log("purchase_$productId", map)
    }

    /**
     * A `Pick` or `Parlay` starts with its own parameter set; anything else, including null or a
     * list, starts with an empty map.
     */
    fun logImageShare(obj: Any?) {
        val params: MutableMap<String, String> = when (obj) {
            is Pick -> getPickParams(obj)
            is Parlay -> getParlayParams(obj)
            else -> HashMap()
        }

        // Lists are handled here because the `when` above does not match them. If the first
        // element is a `Pick`, the share is typed "pickTicket" with that pick's league; empty
        // lists and other lists add nothing.
        if (obj is List<*>) {
            val list = obj as List<*>
            if (list.isNotEmpty()) {
                if (list[0] is Pick) {
                    params["type"] = "pickTicket"
                    val pick = list[0] as Pick
                    val league = pick.game.league
                    params["league"] = league?.shortName ?: ""
                }
            }
        }

        // "l" is added to every share, carrying the current user's `pickscoreTotal`.
        params["l"] = Session.user.pickscoreTotal.toString()
        log("Share", params)
    }

    /**
     * "stars" and "v" both carry the same confidence value, and null labels become "".
     */
    private fun getPickParams(pick: Pick): MutableMap<String, String> {
        return mutableMapOf(
            "type" to "pick",
            "scope" to (pick.line.getScopeLabelLong() ?: ""),
            "lineType" to (pick.line.getLineTypeLabel(true) ?: ""),
            "stars" to pick.confidence.toString(),
            "v" to pick.confidence.toString(),
            "league" to (pick.game.league?.shortName ?: "")
        )
    }

    private fun getParlayParams(parlay: Parlay): MutableMap<String, String> {
        return mutableMapOf(
            "type" to "parlay",
            "stars" to parlay.confidence.toString(),
            "v" to parlay.confidence.toString()
        )
    }

    /**
     * Logs "comment" through `log` (Firebase and Flurry) and separately logs "Comment" to
     * Facebook.
     */
    fun logNewDiscussion(tagged: Boolean, commentable: Commentable) {
        log(
            "comment",
            mapOf(
                "tagged" to if (tagged) "true" else "false",
                "type" to typeFrom(commentable)
            )
        )
        fbLogger.logEvent("Comment")
    }

    /**
     * Like `logNewDiscussion` but logs "post"/"Post", with "topic" always "false".
     */
    fun logNewComment(tagged: Boolean, commentable: Commentable) {
        log(
            "post",
            mapOf(
                "tagged" to if (tagged) "true" else "false",
                "type" to typeFrom(commentable),
                "topic" to "false"
            )
        )
        fbLogger.logEvent("Post")
    }

    /**
     * The first matching check wins, so an object that is both a `Game` and a `Pick` reports
     * "game"; anything unmatched is "general".
     */
    private fun typeFrom(commentable: Commentable): String {
        return when {
            commentable is Game -> "game"
            commentable is Pick -> "pick"
            commentable is Parlay -> "parlay"
            else -> "general"
        }
    }
}
