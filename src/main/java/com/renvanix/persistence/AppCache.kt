/*
 * Keeps app-wide settings in the application's default SharedPreferences. Each property is read
 * once when the object is first used and held in its backing field. Its setter updates that field
 * and then writes through the save extension, where a null value deletes the key. Per-SKU flags,
 * state strings keyed by class simple name, and JSON objects made with Serializer are stored
 * alongside the fixed keys.
 */
package com.renvanix.persistence

import androidx.preference.PreferenceManager
import com.renvanix.application.OnsideSports
import com.renvanix.serialization.Serializer
import timber.log.Timber

object AppCache {

    /**
     * Resolved when the object is first accessed, so the instance returned by getInstance must
     * already exist at that point.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(OnsideSports.getInstance())

    // Values are read once from preferences and kept in memory; setters update both.
    var debugId: String = prefs.getString("debugId", null) ?: ""
        set(value) {
            field = value
            prefs.save("debugId", value)
        }

    /**
     * Nullable: assigning null deletes the stored key, and the field then holds null in memory.
     */
    var bankrollSince: String? = prefs.getString("br_since", null)
        set(value) {
            field = value
            prefs.save("br_since", value)
        }

    var coachMarksNewUser: Boolean = prefs.getBoolean("coach_new", false)
        set(value) {
            field = value
            prefs.save("coach_new", value)
        }

    var pushToken: String = prefs.getString("fcmToken", null) ?: ""
        set(value) {
            field = value
            prefs.save("fcmToken", value)
        }

    var userLocationState: String? = prefs.getString("locationState", null)
        set(value) {
            field = value
            prefs.save("locationState", value)
        }

    var showCorrelatedBanner: Boolean = prefs.getBoolean("showCorrelatedBanner", true)
        set(value) {
            field = value
            prefs.save("showCorrelatedBanner", value)
        }

    var pollUserForSubscriptionPurchase: Boolean = prefs.getBoolean("pollUserForSubscriptionPurchase", true)
        set(value) {
            field = value
            prefs.save("pollUserForSubscriptionPurchase", value)
        }

    var correlatedPickBannerViews: Int = prefs.getInt("correlatedPickBannerViews", 0)
        set(value) {
            field = value
            prefs.save("correlatedPickBannerViews", value)
        }

    var showCorrelatedBannerGameList: Boolean = prefs.getBoolean("showCorrelatedBannerGameList", true)
        set(value) {
            field = value
            prefs.save("showCorrelatedBannerGameList", value)
        }

    var branchLogin: Boolean = prefs.getBoolean("branchLogin", false)
        set(value) {
            field = value
            prefs.save("branchLogin", value)
        }

    var branchData: String? = prefs.getString("branchData", null)
        set(value) {
            field = value
            prefs.save("branchData", value)
        }

    var learnMoreGameLeaderBoard: String? = prefs.getString("learnMoreGameLeaderBoard", null)
        set(value) {
            field = value
            prefs.save("learnMoreGameLeaderBoard", value)
        }

    /**
     * Removes every key, including SKU flags and saved objects, but the properties above keep
     * their in-memory values; a later setter writes back only its own key.
     */
    fun clear() {
        prefs.edit().clear().apply()
    }

    /**
     * For sku "pro" the key is "br_modal_shown_pro"; it reads false until setBankrollModalShown
     * stores true.
     */
    fun bankrollModalShown(sku: String): Boolean = prefs.getBoolean("br_modal_shown_$sku", false)

    fun setBankrollModalShown(sku: String) = prefs.save("br_modal_shown_$sku", true)

    /**
     * Keyed by the class's simple name, so two classes with the same simple name in different
     * packages share one entry.
     */
    fun <T> state(cls: Class<T>): String? = prefs.getString(cls.simpleName, null)

    fun <T> saveState(cls: Class<T>, json: String) {
        prefs.save(cls.simpleName, json)
    }

    /**
     * Yields null when the key is absent or parsing throws; the return inside let leaves getObject
     * directly, and the error is logged.
     */
    fun <T> getObject(key: String, cls: Class<T>): T? {
        return prefs.getString(key, null)?.let {
            try {
                return Serializer.fromJson(it, cls)
            } catch (t: Throwable) {
                Timber.e(t)
                return null
            }
        }
    }

    /**
     * A null obj deletes the key; save returns Unit, so the elvis branch runs only for null.
     */
    fun saveObject(key: String, obj: Any?) {
        obj?.let {
            val json = Serializer.toJson(obj)
            prefs.save(key, json)
        } ?: remove(key)
    }

    private fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
}
