/*
 * Shows and edits the push-alert toggles for one game passed in the intent, with a toolbar header
 * describing the matchup. onCreate builds two toggle sections, game alerts and odds alerts, from
 * PushNotification lists trimmed by sport. Each toggle's starting state comes from the account's
 * saved per-game list, or else from the general settings or defaults. The pushSettings map tracks
 * every shown toggle, and the row listeners and follow/unfollow events keep it current. onDestroy
 * sends the whole map to the server in a background coroutine.
 */
package com.renvanix.ui.league.gamelist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.util.Size
import android.view.LayoutInflater
import android.widget.TextView

import com.renvanix.R
import com.renvanix.analytics.EventOld
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.api.request.FollowRequest
import com.renvanix.events.FollowingEvent
import com.renvanix.extensions.addLogoFor
import com.renvanix.extensions.bind
import com.renvanix.extensions.formatShortDayAndTime
import com.renvanix.extensions.inflateAndAdd
import com.renvanix.extensions.spanColor
import com.renvanix.extensions.spanSize
import com.renvanix.global.PushNotification
import com.renvanix.model.Game
import com.renvanix.model.Session
import com.renvanix.model.game.GameStateBaseball
import com.renvanix.persistence.UserRepo
import com.renvanix.serialization.Serializer
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.global.FollowIcon
import com.renvanix.ui.settings.PushNotificationSettingView
import com.renvanix.util.AppConfig
import com.renvanix.util.Measure
import com.renvanix.util.Snack

import kotlinx.android.synthetic.main.activity_game_notifications.*

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

/**
 * View/Manage game notifications
 */
class GameNotificationActivity : BaseToolbarActivity() {

    override val contentResource = R.layout.activity_game_notifications
    private val followIcon: FollowIcon by bind(R.id.followIcon)
    private lateinit var game: Game
    /**
     * One entry per toggle shown. addPushSection fills it, row listeners and follow events change
     * it, and saveSettings serializes all of it, including entries that are false.
     */
    private var pushSettings = mutableMapOf<PushNotification, Boolean>()

    companion object {

        private const val keyGame = "game"

        // onCreate reads the game back with getSerializableExtra under this same key.
        @JvmStatic fun open(game: Game, context: Context) {
            val intent = Intent(context, GameNotificationActivity::class.java)
            intent.putExtra(keyGame, game)
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the extra is missing or is not a Game, the else branch finishes the activity without
        // building any rows.
        val serialized = intent.getSerializableExtra("game") as? Game
        if (serialized != null) {
            game = serialized
            updateTitle()

            val pushHeader = getString(R.string.pushnotifications_lbl)
            val gameHeader = if (game.isFighting) "Fight Alerts" else getString(R.string.gamealerts_lbl)

            val gameConfig = PushNotification.gameNotifs.toMutableList()
            val oddsConfig = PushNotification.oddsNotifs.toMutableList()

            // After this trimming, GameScore is dropped for basketball and for fighting games and
            // kept for every other sport; RedCard stays only for soccer.
            if (!game.isSoccer) {
                gameConfig.remove(PushNotification.RedCard)
            }
            if (!game.isBasketball) {
                if (game.isFighting) {
                    gameConfig.remove(PushNotification.GameScore)
                }
            } else {
                gameConfig.remove(PushNotification.GameScore)
            }

            // Fighting games also lose the period alert and the second-half odds alert.
            if (game.isFighting) {
                gameConfig.remove(PushNotification.GamePeriod)
                oddsConfig.remove(PushNotification.OddsSecondHalf)
            }

            addPushSection(gameConfig, "$pushHeader - $gameHeader")
            addPushSection(oddsConfig, "$pushHeader - ${getString(R.string.oddsalerts_lbl)}")

            // The follow icon is forced to the following state, whatever the game's stored follow
            // state is.
            followIcon.initialize(game, false)
            followIcon.updateFollowing(true)
        } else {
            finish()
        }
    }

    private fun addPushSection(notifs: List<PushNotification>, header: String) {
        val inflater = LayoutInflater.from(this)
        val title = inflater.inflateAndAdd(R.layout.view_setting_apns_header, pushLayout) as TextView
        title.text = header

        // The saved per-game list of keys. When it is non-empty it decides every row: for example,
        // a list of [a] turns row a on and row b off, whatever the general settings say.
        val selection = Session.account.gamePushSettings?.get(game.id)?.toList() ?: listOf()
        notifs.forEach { notif ->
            val enabled = when {
                selection.isNotEmpty() -> selection.contains(notif.key)
                else -> {
                    // enable the defaults, unless the general settings say otherwise
                    Session.account.generalPushSettings?.get(notif.key) ?: PushNotification.defaultEnabled.contains(notif)
                }
            }

            // The initial state is recorded even for rows the user never touches, so the save
            // sends the values that were shown.
            pushSettings[notif] = enabled

            val item = inflater.inflateAndAdd(R.layout.view_settings_apns_item, pushLayout) as PushNotificationSettingView
            // The row passes back its own notification, so the map entry it updates always matches
            // the row.
            val listener = object: PushNotification.ChangeListener {
                override fun onPushNotificationChanged(notification: PushNotification, enabled: Boolean) {
                    pushSettings[notification] = enabled
                }
            }

            item.initialize(notif, enabled, listener, game)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts only from start to stop, so follow events are handled only while the
        // screen is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowingEvent(event: FollowingEvent) {
        // Events for any other followable are ignored. The comparison uses the game's equals.
        if (event.followable == game) {
            if (event.isFollowing) {
                enabledDefaults()
            } else {
                clearAll()
            }
        }
    }

    /**
     * Each row is recomputed the same way addPushSection does when there is no saved list. Only
     * rows that come out on are written into the map. Rows that come out off are updated on screen
     * but keep their current map value.
     */
    private fun enabledDefaults() {
        for (x in 0 until pushLayout.childCount) {
            val item = pushLayout.getChildAt(x) as? PushNotificationSettingView
            item?.let {
                val isEnabled = Session.account.generalPushSettings?.get(item.notif?.key) ?: PushNotification.defaultEnabled.contains(item.notif)
                item.update(isEnabled)
                if (isEnabled) {
                    item.notif?.let { pushSettings[it] = true }
                }
            }
        }
    }

    /**
     * Both the map and the rows are cleared. The next save then sends subscribe=false and stores
     * an empty list for the game.
     */
    private fun clearAll() {
        pushSettings.keys.forEach {
            pushSettings[it] = false
        }

        for (x in 0 until pushLayout.childCount) {
            (pushLayout.getChildAt(x) as? PushNotificationSettingView)?.update(false)
        }
    }

    override fun onDestroy() {
        // Saving runs from onDestroy, so every exit from the screen (back, finish, system
        // teardown) pushes the current toggles; a null-game finish reaches here with game unset
        // and skips the save.
        if (::game.isInitialized) {
            saveSettings()
        }
        super.onDestroy()
    }

    fun updateTitle() {
        val isSoccer = game.isSoccer

        // For soccer the home team goes on the left. For other sports the away team goes on the
        // left. The scores below are swapped the same way, so each score stays under its team.
        val homeTeam = if (isSoccer) game.homeTeam else game.awayTeam
        val awayTeam = if (isSoccer) game.awayTeam else game.homeTeam

        if (game.isFighting) {
            toolbarGameLeft.text = homeTeam.displayName
            toolbarGameRight.text = awayTeam.displayName

            toolbarGameMiddle.setText(R.string.vs_lbl)
        } else {
            if (game.isInProgressOrComplete) {
                val homeScore = if (isSoccer) game.gameState?.homeTotalPoints else game.gameState?.awayTotalPoints
                val awayScore = if (isSoccer) game.gameState?.awayTotalPoints else game.gameState?.homeTotalPoints

                updateTeamTitle(toolbarGameLeft, SpannableString(homeTeam.shortName + "\n" + homeScore), true)
                updateTeamTitle(toolbarGameRight, SpannableString(awayTeam.shortName + "\n" + awayScore), true)

                // Finished games show the status ticker. In-progress baseball shows the inning
                // detail. In-progress football and soccer show the ticker with spaces turned into
                // line breaks. Other in-progress sports leave the middle text unchanged.
                if (game.isComplete) {
                    toolbarGameMiddle.text = game.gameStatusTicker
                } else {
                    // has to be game in progress
                    if (game.isBaseball) {
                        val gameState = game.gameState as? GameStateBaseball
                        toolbarGameMiddle.text = gameState?.inningDetail?.toUpperCase()?.replace(" ", "\n") ?: "V"
                    } else if (game.isFootball || isSoccer) {
                        toolbarGameMiddle.text = game.gameStatusTicker.replace(" ", "\n")
                    }
                }
            } else {
                // game hasn't started
                updateTeamTitle(toolbarGameLeft, SpannableString(homeTeam.shortName + "\n" + homeTeam.record), false)
                updateTeamTitle(toolbarGameRight, SpannableString(awayTeam.shortName + "\n" + awayTeam.record), false)
                toolbarGameMiddle.text = game.startDate.formatShortDayAndTime()
            }
        }

        // Logos are added only for leagues enabled in AppConfig. The size comes from getBounds.
        if (AppConfig.showLogos(game.leagueId)) {
            toolbarGameLeft.addLogoFor(homeTeam, getBounds())
            toolbarGameRight.addLogoFor(awayTeam, getBounds(), 2)
        }
    }

    fun getBounds(): Size {
        // Fight logos are 24x18 dp; all other sports use 30x30 dp.
        return if (game.isFighting) {
            Size(Measure.densityInt(24), Measure.densityInt(18))
        } else {
            Size(Measure.densityInt(30), Measure.densityInt(30))
        }
    }

    /**
     * The label is split at its first line break, and the color and size spans use that index. A
     * score keeps full size in white. A record is drawn in light gray at 0.85 size.
     */
    private fun updateTeamTitle(view: TextView, label: SpannableString, isScore: Boolean) {
        val color = if (isScore) R.color.white else R.color.text_light_gray
        val index = label.indexOf("\n")
        label.spanColor(color, index)

        if (!isScore) {
            label.spanSize(.85F, index)
        }
        view.text = label
    }

    /**
     * The coroutine runs in GlobalScope on ApiScope.io, so the request is not tied to the activity
     * that is being destroyed. subscribe is true only if at least one alert is enabled. The body
     * carries the full map as JSON, while only the enabled keys are stored locally.
     */
    private fun saveSettings() = GlobalScope.launch(ApiScope.io) {

        val enabledAlerts = pushSettings.filter { it.value }
        val alertNames = enabledAlerts.map { it.key.key }
        val subscribe = alertNames.isNotEmpty()

        val body = FollowRequest(game, subscribe).withAlertJson(Serializer.toJson(pushSettings))
        val response = ApiClient.follow(body)
        if (response.isSuccessful) {
            // This list becomes the selection in addPushSection next time. If it is empty, the
            // screen falls back to the general settings or defaults.
            Session.account.updateGamePushSettings(game.id, alertNames)
            Session.saveAccount()
            UserRepo.fetchAppUser()
            Timber.d("push settings updated")
        } else {
            // The error snack must be shown on the main dispatcher because the coroutine is
            // running on the io dispatcher.
            withContext(ApiScope.main) {
                Snack.showError("Unable to save game notifications")
            }
        }

        // The analytics event is logged after both success and failure. It uses an empty league
        // name when the game has no league.
        EventOld.log(name = "customizeGameAlert", params = mapOf("league" to (game.league?.shortName ?: "")))
    }

}
