/*
 * Routes app analytics to several vendors: screen and event send to Segment and add a Crashlytics
 * breadcrumb, and event also passes a few events to older log calls and Facebook. initialize must
 * run first, because the Segment getter looks up the singleton it installs on each access.
 * identify pushes user traits and ids to Segment, Firebase, Flurry and Crashlytics after a real
 * login. Property and Event values are turned into Segment's string keys by convertProperties, and
 * the extension properties at the end turn filter states into JSON strings or maps for event
 * properties.
 */
package com.renvanix.analytics

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import com.facebook.AccessToken
import com.facebook.appevents.AppEventsConstants
import com.facebook.appevents.AppEventsLogger
import com.flurry.android.FlurryAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvanix.BuildConfig
import com.renvanix.R
import com.renvanix.api.response.PerformanceStats
import com.renvanix.application.OnsideSports
import com.renvanix.model.Account
import com.renvanix.model.Session
import com.renvanix.model.bankroll.PurchaseItem
import com.renvanix.persistence.AppCache
import com.renvanix.util.StateMgr
import com.renvanix.util.Util
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.segment.analytics.android.integrations.appsflyer.AppsflyerIntegration
import timber.log.Timber
import com.renvanix.model.League
import com.renvanix.model.filter.LeagueFilter
import com.renvanix.persistence.CorrelatedPicksFilterState
import com.renvanix.persistence.GamePickFilter
import com.renvanix.persistence.GamePickFilterState
import com.renvanix.persistence.LeaderBoardFilter
import com.renvanix.persistence.LeaderBoardFilterState
import com.renvanix.serialization.Serializer
import com.renvanix.ui.toppickers.leaderboard.LeaderBoardFilterFragment

object Track {

    /**
     * A getter, not a stored value, so each use calls Analytics.with and gets the singleton set in
     * initialize.
     */
    private val segmentAnalytics: Analytics get() = Analytics.with(OnsideSports.instance)

    /**
     * A new logger is built on every access.
     */
    private val facebookAnalytics: AppEventsLogger get() = AppEventsLogger.newLogger(OnsideSports.instance)

    private val firebaseAnalytics: FirebaseAnalytics get() = FirebaseAnalytics.getInstance(OnsideSports.instance)

    private val crashlytics: FirebaseCrashlytics get() = FirebaseCrashlytics.getInstance()

    /**
     * Segment and Flurry each sit in their own try, so a failure in one is logged and the other
     * still starts.
     */
    fun initialize(app: Application) {

        // Segment
        try {
            val builder = Analytics.Builder(app, "YOUR_SEGMENT_WRITE_KEY")
                .trackApplicationLifecycleEvents()
                .trackAttributionInformation()
            if (Util.isDebugBuild()) {
            }
            builder.logLevel(Analytics.LogLevel.VERBOSE).use(AppsflyerIntegration.FACTORY)
            Analytics.setSingletonInstance(builder.build())
        } catch (t: Throwable) {
            Timber.e(t, "initialize Segment")
        }

        // Flurry
        try {
            FlurryAgent.Builder().withLogEnabled(true).build(app, "YOUR_FLURRY_API_KEY")
        } catch (t: Throwable) {
            Timber.e(t, "initialize Flurry")
        }
    }


    fun logout() {
        segmentAnalytics.reset()
    }

    fun alias(userId: Long) {
        segmentAnalytics.alias(userId.toString())
    }

    fun identify() {
        val user = Session.user
        val account: Account = Session.account
        // An unset id (zero or below) or an anonymous account returns before any vendor is told,
        // and isIdentifiedWithSegment is left unchanged.
        if (user.id <= 0 || account.isAnonymous) {
            // We're not logged in properly, don't update anything.
            return
        }
        // Flags are derived booleans: a null or empty token gives false for the connected flags,
        // and a null or blank picture gives HasPhoto false; a null email is sent as an empty
        // string.
        val traits = Traits()
            .putUsername(user.fullName)
            .putEmail(user.email ?: "")
            .apply {
                putAll(mapOf<String, Any>(
                    Identity.PushEnabled.key to NotificationManagerCompat.from(OnsideSports.instance).areNotificationsEnabled(),
                    Identity.FacebookConnected.key to (account.facebookToken?.isNotEmpty() == true),
                    Identity.TwitterConnected.key to (account.twitterToken?.isNotEmpty() == true),
                    Identity.HasPhoto.key to (user.picture?.isNotBlank() == true),
                    Identity.BankrollOn.key to (StateMgr.profileFilterState.statsMode == PerformanceStats.Mode.bankroll)))
            }

        segmentAnalytics.identify(user.id.toString(), traits, null)

        // The flag is written to the account and persisted with saveAccount so it outlasts this
        // process.
        Session.account.isIdentifiedWithSegment = true
        Session.saveAccount()

        // Only the Firebase, Flurry and Crashlytics calls are guarded; the Segment identify above
        // is outside this try.
        try {
            firebaseAnalytics.setUserId(user.id.toString())

            FlurryAgent.setUserId(user.id.toString())

            // An account that is not valid gets AppCache.debugId as its Crashlytics user id
            // instead of the user id.
            crashlytics.setUserId(if (account.isValid()) user.id.toString() else AppCache.debugId)
            crashlytics.setCustomKey("anonymous", account.isAnonymous)
        } catch (t: Exception) {
            Timber.e(t, "initializeCrashlytics: ")
        }
    }

    fun deepLink(url: String) {
        if (url.isBlank()) return // A blank URL isn't logged.
        // Logged-in users also get userID and subscriber; otherwise only provider and url are
        // sent.
        val properties: MutableMap<Property, Any> = mutableMapOf()
        properties[Property.provider] = "Branch Metrics"
        properties[Property.url] = url
        if (Session.hasLoggedInAccount) {
            properties[Property.userID] = Session.userId
            properties[Property.subscriber] = Session.user.hasBestBetsSubscription
        }

        segmentAnalytics.track("Deep Link Clicked", convertProperties(properties))
    }

    /**
     * JvmStatic and JvmOverloads let Java call Track.screen(screen) directly, without the
     * companion instance or the map.
     */
    @JvmStatic
    @JvmOverloads
    fun screen(screen: Screen, properties: Map<Property, Any?>? = null) {
        segmentAnalytics.screen(screen.key, convertProperties(properties))
        // Segment gets the screen key, while the breadcrumb uses the enum name and the raw map,
        // printed with Property keys.
        crashlytics.log("Screen View: ${screen.name}, $properties")
    }

    @JvmStatic
    @JvmOverloads
    fun event(event: Event, properties: Map<Property, Any?>? = null) {
        val convertedProperties = convertProperties(properties)
        segmentAnalytics.track(event.key, convertedProperties)
        Timber.d("event: ${event.key}")
        crashlytics.log("Event: ${event.name}, $properties")

        // Runs after the Segment track, so legacy logging only adds to the new event and never
        // replaces it.
        logOldEvents(event, properties)
    }

    fun purchaseEvent(
        event: Event,
        item: PurchaseItem?,
        orderId: String? = null,
        errorReason: String? = null,
        location: String = "Store"
    ) {
        // A null item gives empty strings for every product field and type "bankroll"; a sku such
        // as "best_bets_monthly" gives "subscription".
        val productTitle: String = item?.title ?: ""
        val productCurrency: String = item?.skuDetails?.priceCurrencyCode ?: ""
        val productPrice: String = item?.skuDetails?.price ?: ""
        val productDescription = item?.description ?: ""
        val productSKU = item?.sku ?: ""
        val productType =
            if (item?.sku?.contains("best_bets") == true) "subscription" else "bankroll"
        val properties = mutableMapOf<Property, Any?>(
            Property.userID to Session.userId,
            Property.subscriptionStatus to Session.user.hasBestBetsSubscription,
            Property.offer to productTitle,
            Property.currency to productCurrency,
            Property.price to productPrice,
            Property.offerType to productDescription,
            Property.platformSKU to productSKU,
            Property.location to location,
            Property.type to productType
        )
        // Bankroll, orderID and reason are added only when present, so absent values leave their
        // key out rather than sending null.
        val grantedBankroll = item?.grantedBankroll ?: 0
        if (grantedBankroll > 0) properties[Property.bankroll] = grantedBankroll
        if (orderId != null) properties[Property.orderID] = orderId
        if (errorReason != null) properties[Property.reason] = errorReason
        event(event, properties)
    }

    /**
     * Null input returns null, so Segment gets no properties; otherwise each Property is swapped
     * for its key string and values, nulls included, are copied unchanged.
     */
    private fun convertProperties(properties: Map<Property, Any?>? = null): Properties? {
        return if (properties != null) {
            val convertedProps = Properties()
            val kvpMap = properties.mapKeys { it.key.key }
            convertedProps.putAll(kvpMap)
            convertedProps
        } else {
            null
        }
    }

    // region Support for old system types

    private fun logOldEvents(event: Event, properties: Map<Property, Any?>? = null) {
        // Only these three events produce legacy output; any other event does nothing here.
        when (event) {
            Event.LoggedIn -> {
                // A missing or non-String source becomes an empty string.
                val source = properties?.get(Property.source) as? String ?: ""
                EventOld.log("loginSuccess", mapOf(Property.source.key to source))
            }
            Event.SignupAccountCreated -> {
                val source = properties?.get(Property.source) as? String ?: ""
                EventOld.log(
                    "newUserSignupSuccess", mapOf(
                        Property.source.key to source,
                        "anon" to "false"
                    )
                )

                // Signup also reports Facebook's completed-registration event with the same source
                // as the registration method.
                val params = Bundle()
                params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, source)
                facebookAnalytics.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params)
            }
            Event.GuestAccountCreated -> {
                EventOld.log("newUserSignupSuccess", mapOf("anon" to "true"))
                EventOld.log("newAnonymousUserAccess")
            }
            else -> Unit
        }
    }

    /**
     * Builds a logger bound to the app's Facebook id and whatever access token is current, which
     * may be none.
     */
    private fun appEventsLogger(context: Context): AppEventsLogger {
        return AppEventsLogger.newLogger(
            context,
            context.getString(R.string.facebook_app_id),
            AccessToken.getCurrentAccessToken()
        )
    }

    fun logFacebookEvent(context: Context, eventName: String?) {
        // Exceptions are caught and logged so a Facebook failure never reaches the caller.
        try {
            appEventsLogger(context).logEvent(eventName)
        } catch (t: Exception) {
            Timber.e(t, "logFacebookEvent")
        }
    }

    // endregion

    /// Get the version name and code for report to analytics.
    val analyticsAppVersion get() = BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")"
    val appVersionCode get() = BuildConfig.VERSION_CODE
}

/**
 * Builds timeFrame, then filters without Soccer, then leagues; Soccer is moved from filters into
 * the league list. Empty leagueIds means every league from the leaderboard filter screen, and an
 * unknown id becomes "". Example: filters [Soccer] with no leagueIds gives filters [] (the key is
 * set because the input was non-empty) and leagues of all short names plus "Soccer".
 */
val LeaderBoardFilterState.toAnalyticsJson: String?
    get() = mutableMapOf<String, Any>("timeFrame" to this.timeFrame.name)
        .apply {
            if (this@toAnalyticsJson.filters.isNotEmpty()) {
                this["filters"] = this@toAnalyticsJson.filters.filter { it != LeaderBoardFilter.Soccer }
            }

            val conferenceList = ArrayList<String?>()
            if (this@toAnalyticsJson.leagueIds.isNotEmpty()) {
                conferenceList.addAll(this@toAnalyticsJson.leagueIds.map {
                    League.leagueFor(it)?.shortName ?: ""
                })

            } else {
                conferenceList.addAll(LeaderBoardFilterFragment.getItemsForLeagues().map { it.shortName })
            }

            if (this@toAnalyticsJson.filters.contains(LeaderBoardFilter.Soccer)) {
                conferenceList.add("Soccer")
            }

            this["leagues"] = conferenceList
        }
        .let {
            Serializer.toJson(it)
        }


/**
 * Same steps as the leaderboard version minus timeFrame; linkedMapOf keeps filters ahead of
 * leagues in the JSON, and the default league list also comes from the leaderboard filter screen.
 */
val GamePickFilterState.toAnalyticsJson: String
    get() = linkedMapOf<String, Any>()
        .apply {
            if (this@toAnalyticsJson.filters.isNotEmpty()) {
                this["filters"] = this@toAnalyticsJson.filters.filter { it != GamePickFilter.Soccer }
            }

            val leagueList = ArrayList<String?>()
            if (this@toAnalyticsJson.leagueIds.isNotEmpty()) {
                leagueList.addAll(this@toAnalyticsJson.leagueIds.map {
                    League.leagueFor(it)?.shortName ?: ""
                })

            } else {
                leagueList.addAll(LeaderBoardFilterFragment.getItemsForLeagues().map { it.shortName })
            }

            if (this@toAnalyticsJson.filters.contains(GamePickFilter.Soccer)) {
                leagueList.add("Soccer")
            }

            this["leagues"] = leagueList
        }
        .let {
            Serializer.toJson(it)
        }

/**
 * Only non-null parts add keys, so a filter with just a league set gives {"league": shortName}.
 */
val LeagueFilter.analyticsParams
    get() = mapOf<String, String>().toMutableMap().apply {
        league?.apply { put("league", shortName) }
        conference?.apply { put("conference", shortName) }
        filter?.apply { put("filter", value) }
    }

/**
 * Same as analyticsParams but keyed by Property, so the result can be passed straight to event.
 */
val LeagueFilter.analyticsParamsProperties
    get() = mapOf<Property, String>().toMutableMap().apply {
        league?.apply { put(Property.league, shortName) }
        conference?.apply { put(Property.conference, shortName) }
        filter?.apply { put(Property.filter, value) }
    }

/**
 * The map holds the bet type, scope and sort labels under fixed string keys.
 */
val CorrelatedPicksFilterState.analyticsParams: MutableMap<String, String>
    get() = mutableMapOf(
        "betType" to betType.label,
        "scope" to scope.label,
        "sort" to sort.label
    ).apply {
        val leagueList = ArrayList<String?>()
        if (this@analyticsParams.leagueIds.isNotEmpty()) {
            leagueList.addAll(this@analyticsParams.leagueIds.map { League.leagueFor(it)?.shortName ?: "" })
        }

        if(this@analyticsParams.soccer){
            leagueList.add("Soccer")
        }
    }
