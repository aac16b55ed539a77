/*
 * Holds one shared Gson instance configured with custom adapters for the app's date, enum and
 * model types, and wraps it in small parse and write helpers. initialize must run before any other
 * member, because it is the only place the lateinit gson field is assigned; calling a helper first
 * throws UninitializedPropertyAccessException.
 */
package com.renvanix.serialization

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.renvanix.api.response.PurchaseCategory
import com.renvanix.global.PushNotification
import com.renvanix.model.AuthType
import com.renvanix.model.BettingStatus
import com.renvanix.model.FeedItemType
import com.renvanix.model.PickPeriod
import com.renvanix.model.RecordKey
import com.renvanix.model.Sport
import com.renvanix.model.bankroll.BankrollFeature
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineSelection
import com.renvanix.model.betting.LineType
import com.renvanix.model.game.GamePossession
import com.renvanix.model.game.GameStatus
import com.renvanix.model.game.GameType
import com.renvanix.serialization.adapter.AuthTypeAdapter
import com.renvanix.serialization.adapter.BankrollFeatureTypeAdapter
import com.renvanix.serialization.adapter.BettingStatusTypeAdapter
import com.renvanix.serialization.adapter.DateTimeTypeAdapter
import com.renvanix.serialization.adapter.FeedItemTypeAdapter
import com.renvanix.serialization.adapter.GamePossessionTypeAdapter
import com.renvanix.serialization.adapter.GameStateTypeAdapter
import com.renvanix.serialization.adapter.GameStatusTypeAdapter
import com.renvanix.serialization.adapter.GameTypeTypeAdapter
import com.renvanix.serialization.adapter.LineScopeTypeAdapter
import com.renvanix.serialization.adapter.LineSelectionTypeAdapter
import com.renvanix.serialization.adapter.LineTypeTypeAdapter
import com.renvanix.serialization.adapter.LocalDateTypeAdapter
import com.renvanix.serialization.adapter.PickPeriodAdapter
import com.renvanix.serialization.adapter.PostProcessTypeAdapter
import com.renvanix.serialization.adapter.PurchaseCategoryTypeAdapter
import com.renvanix.serialization.adapter.PushNotificationTypeAdapter
import com.renvanix.serialization.adapter.RecordKeyAdapter
import com.renvanix.serialization.adapter.SportsTypeAdapter
import com.renvanix.serialization.adapter.UserTypeAdapterFactory
import java.io.Reader
import org.joda.time.DateTime
import org.joda.time.LocalDate

object Serializer {
    /**
     * Assigned only by initialize, and replaced on each further call, so the helpers always use
     * the most recently built instance.
     */
    private lateinit var gson: Gson

    /**
     * Registers serializers for exact classes, then three factories that can claim whole type
     * hierarchies, builds the Gson, stores it through also and returns that same instance to the
     * caller.
     */
    fun initialize(): Gson {
        return GsonBuilder()
            .registerTypeAdapter(LocalDate::class.java, LocalDateTypeAdapter())
            .registerTypeAdapter(DateTime::class.java, DateTimeTypeAdapter())
            .registerTypeAdapter(LineScope::class.java, LineScopeTypeAdapter())
            .registerTypeAdapter(LineType::class.java, LineTypeTypeAdapter())
            .registerTypeAdapter(BettingStatus::class.java, BettingStatusTypeAdapter())
            .registerTypeAdapter(GameStatus::class.java, GameStatusTypeAdapter())
            .registerTypeAdapter(PushNotification::class.java, PushNotificationTypeAdapter())
            .registerTypeAdapter(RecordKey::class.java, RecordKeyAdapter())
            .registerTypeAdapter(GameType::class.java, GameTypeTypeAdapter())
            .registerTypeAdapter(FeedItemType::class.java, FeedItemTypeAdapter())
            .registerTypeAdapter(GamePossession::class.java, GamePossessionTypeAdapter())
            .registerTypeAdapter(Sport::class.java, SportsTypeAdapter())
            .registerTypeAdapter(LineSelection::class.java, LineSelectionTypeAdapter())
            .registerTypeAdapter(BankrollFeature::class.java, BankrollFeatureTypeAdapter())
            .registerTypeAdapter(PickPeriod::class.java, PickPeriodAdapter())
            .registerTypeAdapter(PurchaseCategory::class.java, PurchaseCategoryTypeAdapter())
            .registerTypeAdapter(AuthType::class.java, AuthTypeAdapter())
            .registerTypeAdapterFactory(GameStateTypeAdapter())
            .registerTypeAdapterFactory(UserTypeAdapterFactory())
            .registerTypeAdapterFactory(PostProcessTypeAdapter())
            .create().also { gson = it }
    }


    /**
     * Null, empty or whitespace-only input such as "   " returns null without touching Gson;
     * otherwise Gson parses the text, throws on malformed JSON, and turns the literal text null
     * into null.
     */
    fun <T> fromJson(json: String?, cls: Class<T>): T? {
        if (json.isNullOrBlank()) return null

        return gson.fromJson(json, cls)
    }

    /**
     * Streams straight from the reader with no blank check, unlike the String overload.
     */
    fun <T> fromJson(reader: Reader, cls: Class<T>): T {
        return gson.fromJson(reader, cls)
    }

    fun mapFromJson(json: String?): Map<String, String>? {
        if (json.isNullOrBlank()) return null

        // The anonymous TypeToken subclass keeps the generic Map<String, String> type that a plain
        // Class loses to erasure, so Gson builds a map with string keys and values; blank input
        // returns null as in fromJson.
        return gson.fromJson(json, object : TypeToken<Map<String, String>>() {}.type)
    }

    /**
     * Writes through the same registered adapters, so enum-like fields come out as the strings
     * their serializers produce.
     */
    fun toJson(obj: Any): String {
        return gson.toJson(obj)
    }
}
