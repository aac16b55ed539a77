/*
 * Holds the mutable per-user record: identity, social login tokens, usage counters, bankroll
 * results, push preferences and timestamps that gate pop-ups and walkthrough overlays. The
 * companion reaches the current instance through Session.account and persists it through
 * Session.saveAccount. The clear methods null a one-shot bankroll value and save at once, while
 * the counter and push-setting updates only change memory, so callers must call Account.save()
 * afterwards. Push maps are replaced with fresh copies rather than edited in place.
 */
package com.renvanix.model

import com.renvanix.model.bankroll.BankrollWinnings
import com.renvanix.model.bankroll.LevelDelta
import com.renvanix.model.bankroll.LevelUp
import com.renvanix.util.AppConfig
import com.renvanix.util.CoachMark

data class Account(var id: Long) : PostProcess{
    // User
    var isAnonymous: Boolean = false
    var sessionId: String? = null

    // Stats
    var picksMadeCount: Int = 0
    var gameFollowCount: Int = 0
    var appOpenedCount: Int = 0
    var reward: Float? = null
    var levelDelta: LevelDelta? = null
    var levelUp: LevelUp? = null
    var bankrollWinnings: BankrollWinnings? = null

    // User Credentials
    var username: String? = null

    // Facebook
    var facebookId: String? = null
    var facebookToken: String? = null

    // Twitter
    var twitterToken: String? = null
    var twitterSecret: String? = null
    var twitterId: Long? = null
    var twitterName: String? = null

    var googleId: String? = null
    var googleToken: String? = null

    // Push
    var generalPushSettings: Map<String, Boolean>? = null
        private set
    var gamePushSettings: Map<Long, List<String>>? = null
        private set

    // Configuration
    var oddsFormat: String? = null

    // Source params
    var referralUrl: String? = null

    // Rating
    var isRatePopupShown: Boolean = false
    var ratePopupVersion: Int = 0
    var ratePopupShownDate: String? = null

    // Edge pop up
    var edgePopUpLastViewed: Long = 0

    // Sales pop up
    var salesPopUpLastViewed: Long = 0

    // Overlay Nuxes
    var isFreeBankrollOverlayComplete: Boolean = false
    var isOverlayNuxComplete: Boolean = false
    var overlayNuxItems: List<CoachMark>? = null
    var correlatedPicksLastShown: Long = 0
    var gameAlertMessageLastShown: Long = 0
    var gameAlertNuxShown: Boolean = false
    var unitChooserExpandedCount: Int = 0

    // Game Alerts
    var gameAlertsLastViewed: Long? = System.currentTimeMillis()

    // Other
    var isIdentifiedWithSegment: Boolean = false
    var isNuxShown: Boolean = false
    var isPrizePicksWhiteBG: Boolean = true
    var logosEnabled: Boolean = true

    /**
     * True when the sales pop-up was never viewed (timestamp 0) or at least 86,400,000 ms have
     * passed since then; viewed 23 hours ago gives false.
     */
    val showSalesPopUp: Boolean
        get() {
            //  time between pop upd - 24 hours
            val timeTillNextPopUp = 24 * 60 * 60 * 1000
            return salesPopUpLastViewed == 0L || System.currentTimeMillis() - salesPopUpLastViewed >= timeTillNextPopUp
        }

    val showEdgePopUp: Boolean
        get() {
            // The interval from AppConfig is read as minutes, so a value of 30 becomes 1,800,000
            // ms; a zero timestamp always allows the pop-up.
            val timeTillNextPopUp = AppConfig.edgeAlertInterval * 60 * 1000
            return edgePopUpLastViewed == 0L || System.currentTimeMillis() - edgePopUpLastViewed >= timeTillNextPopUp
        }

    /**
     * Unlike the counters, each clear method persists straight away so a dismissed result is not
     * shown again.
     */
    fun clearLevelUp() {
        this.levelUp = null
        Account.save()
    }

    fun clearBankrollWinnings() {
        this.bankrollWinnings = null
        Account.save()
    }

    fun clearBankrollReward() {
        this.reward = null
        Account.save()
    }

    override fun deserializationPostProcess() {
        // Deserialization can leave this null despite the field initializer, so it is reset to the
        // load time.
        if(gameAlertsLastViewed == null) gameAlertsLastViewed = System.currentTimeMillis()
    }

    fun isValid(): Boolean {
        // Only negative ids are invalid; zero passes.
        return id >= 0
    }

    fun addToPickCount() {
        picksMadeCount++
    }

    fun addToAppOpenedCount() {
        appOpenedCount++
    }

    fun addToGameFollowedCount() {
        gameFollowCount++
    }

    fun updateGamePushSettings(gameId: Long, settings: List<String>) {
        // Builds a new map from the old one, or an empty one when none exists, and swaps it in; an
        // existing entry for the game is overwritten.
        var copy = gamePushSettings?.toMutableMap() ?: mutableMapOf()
        copy[gameId] = settings
        gamePushSettings = copy
    }

    fun updatePushValue(key: String, value: Boolean) {
        var copy = generalPushSettings?.toMutableMap() ?: mutableMapOf()
        copy[key] = value
        generalPushSettings = copy
    }

    companion object {

        /**
         * Reads Session.account on every access, so it always reflects the session's current
         * account.
         */
        val get: Account
            get() = Session.account

        fun save() {
           Session.saveAccount()
        }
    }
}
