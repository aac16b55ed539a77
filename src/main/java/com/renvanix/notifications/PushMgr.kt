/*
 * Turns incoming Firebase push messages into system notifications or in-app refreshes.
 * pushNotificationReceived reads the message's data map: a "games" entry becomes a LiveOddsEvent,
 * reward types trigger refreshes and stop, and any other message with text has its JSON "object"
 * parsed into a PushObject. From that object it builds a PendingIntent to SplashActivity whose
 * extras are chosen by type, then posts the notification under an id from the idCount counter.
 * Each posted id is saved through PushNotifDataSource so clearNotifications can cancel it later.
 * The notification manager, app icon and counter are object state taken from the application
 * instance, and on Android O and above createDefaultNotificationChannel must run before posting so
 * CHANNEL_GENERAL exists.
 */
package com.renvanix.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.RemoteMessage
import com.renvanix.R
import com.renvanix.application.OnsideSports
import com.renvanix.events.LiveOddsEvent
import com.renvanix.model.Session
import com.renvanix.persistence.NotificationRepo
import com.renvanix.persistence.UserRepo
import com.renvanix.persistence.sqlite.PushNotifDataSource
import com.renvanix.serialization.Serializer
import com.renvanix.ui.activities.BaseToolbarActivity
import com.renvanix.ui.game.GameActivity
import com.renvanix.ui.splash.SplashActivity
import com.renvanix.util.Util
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

object PushMgr {

    /**
     * Extra keys getPendingIntent always writes for SplashActivity: the local notification id, the
     * server's notificationId string and, when present, the PushObject type.
     */
    const val INTENT_NOTIFICATION_ID = "notid"
    const val INTENT_NOTIFICATION_ID_SERVER = "notsrv"
    const val INTENT_NOTIFICATION_TYPE = "not_type"

    /**
     * Values compared with PushObject.type; most checks ignore case, but isCompetition and
     * isCompetitionMessage compare exactly.
     */
    private const val TYPE_FOLLOW = "follow"
    private const val TYPE_DISCUSSION = "discussion"
    private const val TYPE_GROUP = "group"
    private const val TYPE_MESSAGE = "chat"
    private const val TYPE_TRUEODDS = "trueOdds"
    private const val TYPE_LIVEODDS = "liveOdds"

    private const val TYPE_CORRELATED_PICKS = "correlatedPicks"

    /**
     * Extra keys that select the screen to open; getPendingIntent sets only one branch's keys, and
     * the game branch sets the game, context and type keys together.
     */
    const val INTENT_SHOW_COMPETITION = "comp"
    const val INTENT_SHOW_COMPETITION_INVITE = "comp_invite"
    const val INTENT_SHOW_DISCUSSION = "disc"
    const val INTENT_SHOW_USER = "user"
    const val INTENT_SHOW_MESSAGE = "msg"
    const val INTENT_SHOW_GAME = "game"
    const val INTENT_GAME_CONTEXT = "gamectx"
    const val INTENT_GAME_TYPE = "gametype"
    const val INTENT_SHOW_CORRELATED_PICK_LIST = "cp_list"

    private const val TAG = "PushManager"
    private const val CHANNEL_GENERAL = "channel_general"

    /**
     * Below Android O channels do not exist, so it returns early; otherwise the channel's name and
     * description both use the app label.
     */
    @JvmStatic
    fun createDefaultNotificationChannel(context: Context) {
        if (Util.isSDKBelow(Build.VERSION_CODES.O)) {
            return
        }
        notificationManager.createNotificationChannel(
            notificationChannelWithDefaults(CHANNEL_GENERAL, context.getString(R.string.onsidesports_lbl)).apply {
                description = context.getString(R.string.onsidesports_lbl)
            }
        )
    }

    /**
     * High importance with vibration and lights; on O and above these channel settings stand in
     * for the priority, vibrate and defaults calls that buildOldNotification makes.
     */
    private fun notificationChannelWithDefaults(channelId: String, name: String) =
        NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH).apply {
            enableVibration(true)
            vibrationPattern = VIBRATION_PATTERN
            enableLights(true)
        }

    /**
     * Notification push data object
     */
    class PushObject {
        var type: String? = null
            private set
        var id: String? = null
            private set
        var context: String? = null
            private set

        fun isDiscussion(): Boolean {
            return TYPE_DISCUSSION.equals(type, ignoreCase = true)
        }

        fun isFollowing(): Boolean {
            return TYPE_FOLLOW.equals(type, ignoreCase = true)
        }

        fun isMessage(): Boolean {
            return TYPE_MESSAGE.equals(type, ignoreCase = true)
        }

        /**
         * Any type starting with "game" counts, case-sensitively, e.g. "gameStart"; a null type
         * gives false.
         */
        fun isGame(): Boolean {
            return type?.startsWith("game") ?: false
        }

        /**
         * Exact, case-sensitive match, so a type of "Group" is not a competition.
         */
        fun isCompetition(): Boolean {
            return TYPE_GROUP == type
        }

        /**
         * getPendingIntent does not test this, so a group chat push takes the isMessage branch
         * there.
         */
        fun isCompetitionMessage(): Boolean {
            return TYPE_MESSAGE == type && TYPE_GROUP == context
        }

        /**
         * getPendingIntent checks this before isCompetition, so invites get their own extra rather
         * than the competition one.
         */
        fun isCompetitionInvite(): Boolean {
            return isCompetition() && "invite" == context
        }

        fun isTrueOdds(): Boolean {
            return TYPE_TRUEODDS.equals(type, ignoreCase = true)
        }

        fun isLiveOdds(): Boolean {
            return TYPE_LIVEODDS.equals(type, ignoreCase = true)
        }

        fun isCorrelatedPickList(): Boolean {
            return TYPE_CORRELATED_PICKS.equals(type, ignoreCase = true)
        }

        override fun toString(): String {
            return "PushObject(type=$type, id=$id, context=$context)"
        }
    }

    // non-zero for incremented id
    private var idCount = 1

    /**
     * Loaded once when the object initialises; the cast throws ClassCastException if appicon is
     * not a bitmap drawable.
     */
    private var appIcon: Bitmap =
        (ContextCompat.getDrawable(OnsideSports.getInstance(), R.drawable.appicon) as BitmapDrawable).bitmap

    /**
     * Off 0 ms, vibrate 300, pause 100, vibrate 300; shared by the channel and the pre-O builder.
     */
    private val VIBRATION_PATTERN = longArrayOf(0L, 300L, 100, 300)
    private var notificationManager: NotificationManager =
        OnsideSports.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun pushNotificationReceived(message: RemoteMessage) {
        Timber.e("push notification: id=${message.messageId}, title=${message.notification?.title} msg=${message.notification?.body}, data=${message.data}\n${message}\n\n")

        var msg: String? = null
        var title: String?
        var id: String?
        var badge = 0
        val data = message.data
        // A "games" entry is forwarded on the EventBus and nothing is shown, whatever else the
        // message carries.
        val dataLiveOdds = data["games"]
        if (dataLiveOdds != null) {
            EventBus.getDefault().post(LiveOddsEvent(dataLiveOdds))
            return
        }

        id = data["notificationId"]
        // Data "text" wins over the notification body; if both are missing, nothing is shown or
        // refreshed.
        msg = data["text"] ?: message.notification?.body

        if (msg != null) {
            title = message.notification?.title ?: Util.string(R.string.onsidesports_lbl)
            // A missing, empty or non-numeric badgeCount yields 0.
            badge = if (!data["badgeCount"].isNullOrEmpty()) {
                data["badgeCount"]?.toIntOrNull() ?: 0
            } else {
                0
            }

            val value = data["object"]
            val typePush = data["type"]
            Timber.d("type $typePush ${OnsideSports.getInstance().isInForeground}")


            // Reward pushes only refresh the signed-in user and post no notification.
            if (typePush == "reward_offer" || typePush == "reward_video") {
                if (Session.isActive)
                    UserRepo.fetchAppUser()
                return
            }

            // Reloads the game only when the front activity is a GameActivity; otherwise the push
            // is dropped without a notification.
            if (typePush == "reward_bet_trends") {
                if (Session.isActive && OnsideSports.getInstance().activeActivity is GameActivity) {
                    (OnsideSports.getInstance().activeActivity as GameActivity).fetchGameWithLivePool()
                }
                return
            }

            // A missing or blank object leaves obj null, so the intent opens SplashActivity
            // carrying only the ids.
            val obj = if (value == null || value.isBlank()) null else {
                Serializer.fromJson(value, PushObject::class.java)
            }

            // Post-increment: the first push gets 1, the next 2. The same number is the notify id
            // and the PendingIntent request code. The counter lives in memory and restarts at 1
            // with each process.
            val notId = idCount++
            val pendingIntent = getPendingIntent(notId, id, obj)

            val activeActivity = OnsideSports.getInstance().activeActivity

            Timber.d("isLiveOdds: ${obj?.isLiveOdds()}")
            Timber.i("pushObj: $obj")

            // The notification list is refetched only for follow or game pushes while a toolbar
            // activity is in front.
            if (activeActivity is BaseToolbarActivity) {
                if (obj != null && (obj.isFollowing() || obj.isGame())) {
                    NotificationRepo.fetchNotifications()
                }
            }


            // Pre-O builds use NotificationCompat with priority, vibration and defaults set per
            // notification; newer builds rely on the channel for these.
            val notification = if (Util.isSDKBelow(Build.VERSION_CODES.O)) {
                buildOldNotification(title, msg, pendingIntent)
            } else {
                buildNotification(title, msg, pendingIntent)
            }

            notificationManager.notify(notId, notification)

            // Game pushes also refresh the app user after the notification is posted.
            if (obj != null && (obj.isGame())) {
                UserRepo.fetchAppUser()
            }

            // Records the id so clearNotifications can cancel it later.
            PushNotifDataSource.save(notId)
        }
    }


    private fun buildNotification(title: String, msg: String, intent: PendingIntent) = Notification.Builder(OnsideSports.getInstance(), CHANNEL_GENERAL)
        .setContentTitle(title)
        .setContentText(msg)
        .setTicker(title)
        .setStyle(Notification.BigTextStyle().bigText(msg))
        .setAutoCancel(true)
        .setSmallIcon(R.drawable.icon_alert)
        .setLargeIcon(appIcon)
        .setSettingsText("${Util.string(R.string.onsidesports_lbl)} Alerts")
        .setContentIntent(intent)
        .build()

    private fun buildOldNotification(title: String, msg: String, intent: PendingIntent) = NotificationCompat.Builder(OnsideSports.getInstance(), CHANNEL_GENERAL)
        .setContentTitle(title)
        .setTicker(title)
        .setStyle(NotificationCompat.BigTextStyle().bigText(msg))
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setVibrate(VIBRATION_PATTERN)
        .setAutoCancel(true)
        .setDefaults(NotificationCompat.DEFAULT_LIGHTS or NotificationCompat.DEFAULT_SOUND)
        .setSmallIcon(R.drawable.icon_alert)
        .setLargeIcon(appIcon)
        .setContentIntent(intent)
        .build()

    @JvmStatic
    fun clearNotification(id: Int) {
        notificationManager.cancel(id)
    }

    fun clearAllNotifications() {
        notificationManager.cancelAll()
    }

    fun clearNotifications() {
        // Fetches the stored ids for 2, which the data source also clears, and cancels each; every
        // id goes through toInt, so it must fit an Int.
        val ids = PushNotifDataSource.fetchAndClearFor(2)

        for (id in ids) {
            val nid = id.toInt()
            notificationManager.cancel(nid)
        }
    }


    /**
     * Always targets SplashActivity, which reads these extras to route the user. Type checks run
     * in when-order, so the first match wins: a game push never reaches the competition branches.
     */
    private fun getPendingIntent(id: Int, notificationId: String?, obj: PushObject?): PendingIntent {
        val intent = Intent(OnsideSports.getInstance(), SplashActivity::class.java)
        intent.putExtra(INTENT_NOTIFICATION_ID, id)
        if (obj != null && obj.type != null) {
            intent.putExtra(INTENT_NOTIFICATION_TYPE, obj.type)
        }
        intent.putExtra(INTENT_NOTIFICATION_ID_SERVER, notificationId)
        if (obj != null) {
            when {
                obj.isGame() -> {
                    intent.putExtra(INTENT_SHOW_GAME, obj.id)
                    intent.putExtra(INTENT_GAME_CONTEXT, obj.context)
                    intent.putExtra(INTENT_GAME_TYPE, obj.type)
                }
                obj.isCompetitionInvite() -> {
                    intent.putExtra(INTENT_SHOW_COMPETITION_INVITE, obj.id)
                }
                obj.isCompetition() -> {
                    // SocialTabActivity reads the pool id as a Long (getLongExtra), as the invite link sends it
                    intent.putExtra(INTENT_SHOW_COMPETITION, obj.id?.toLongOrNull() ?: -1L)
                }
                obj.isDiscussion() -> {
                    intent.putExtra(INTENT_SHOW_DISCUSSION, obj.id)
                }
                obj.isFollowing() -> {
                    intent.putExtra(INTENT_SHOW_USER, obj.id)
                }
                obj.isMessage() -> {
                    intent.putExtra(INTENT_SHOW_MESSAGE, obj.id)
                }
                // Only a true flag is sent; the push's id is not passed on.
                obj.isCorrelatedPickList() -> {
                    intent.putExtra(INTENT_SHOW_CORRELATED_PICK_LIST, true)
                }
            }
        }
        // The request code is the notification id, so each live notification keeps its own intent;
        // if a code repeats after a restart, FLAG_UPDATE_CURRENT overwrites the older intent's
        // extras.
        return PendingIntent.getActivity(OnsideSports.getInstance(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

}
