/*
 * Holds one notification as parsed from JSON by Gson, with the raw "_id" key mapped onto id
 * through SerializedName. Each predicate checks the nested Properties, and isCorrelatedPick also
 * checks the AlertObject, to decide what kind of alert the notification is. Injury text is built
 * in a short list form and a fuller detail form. getSpannableBodyText turns the ranges in
 * bodyTextAttributes into bold spans over bodyText. Every field has a default, so keys missing
 * from the payload leave zero, empty or null values.
 */
package com.renvanix.model

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import com.google.gson.annotations.SerializedName
import com.renvanix.model.betting.LineScope
import com.renvanix.model.betting.LineType
import org.joda.time.DateTime

data class Notification(
  @SerializedName("_id") val id: String = "",
  val senderId: Long = 0,
  val sender: UserHandle? = null,
  val recipientId: Long = 0,
  val createdDt: DateTime? = null,
  val modifiedDt: DateTime? = null,
  val readTime: Long = 0,
  val bodyText: String = "",
  val bodyTextAttributes: List<BodyTextAttribute>? = null,
  var read: Boolean = false,
  val gameId: Long = 0,
  val teamIds: LongArray? = null,
  @SerializedName("object") val obj: AlertObject? = null,
  val properties: Properties? = null) {

  fun isGameAlert(): Boolean {
    return properties?.game != null
  }

  fun isOdds(): Boolean {
    // The null-safe String?.equals extension returns false when properties or its type is null, so
    // an untyped notification is never odds.
    return properties?.type.equals("odds")
  }

  fun isInjury(): Boolean {
    return properties?.type.equals("injury")
  }

  fun isCorrelatedPick(): Boolean {
      // A correlated pick can be flagged by either the properties type or the object type; either
      // match is enough.
      return properties?.type.equals("correlated-pick") || obj?.type.equals("correlated-pick")
  }

  /**
   * Returns a short injury summary for the notification list: first initial, last name,
   * injured body part in parentheses and impact.
   */
  fun getInjuryTextForNotificationList(): String {
    // The return inside the inline run exits the whole function, so the elvis fallback "" applies
    // only when properties or injury is null. For example, first "John", last "Smith", part "knee"
    // and impact "Out" give "J Smith (knee) Out".
    return properties?.injury?.run {
      return StringBuilder().apply {
        if (!playerFirstName.isNullOrBlank()) {
          // The non-blank check guarantees at least one character, so substring(0, 1) cannot go
          // out of range here.
          append(playerFirstName?.substring(0, 1)).append(" ")
        }
        if (!playerLastName.isNullOrBlank()) {
          append(playerLastName).append(" ")
        }
        if (!part.isNullOrBlank()) {
          append("(").append(part).append(") ")
        }
        if (!impact.isNullOrBlank()) {
          append(impact)
        }
      }.toString()
  } ?: ""
  }

  fun getSpannableBodyText(): SpannableString {
    val ss: SpannableString = SpannableString(bodyText)

    // Without attributes the text comes back with no spans at all.
    if (bodyTextAttributes.isNullOrEmpty()) {
      return ss
    }

    bodyTextAttributes?.forEach {
      // Each range is bolded from startIndex to startIndex + length, so start 4 and length 5
      // covers characters 4 to 8. setSpan throws if that end passes bodyText's length.
      ss.setSpan(StyleSpan(Typeface.BOLD),
        it.startIndex,
        it.startIndex + it.length,
        Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    }

    return ss
  }

  data class AlertObject(val id: String = "", val type: String? = null, val context: String? = null) {
    /** The pool's id when the object is a pool ("group"), as push objects name pools; otherwise null. */
    val groupId: Long? get() = if (type == "group") id.toLongOrNull() else null
  }

  data class BodyTextAttribute(
    val startIndex: Int = 0,
    val length: Int = 0,
    val attributes: Map<String, Any>? = null
  )

  /**
   * injuries and previousLine are var, so they can be filled in after parsing. history is keyed by
   * scope, then line type, then a string key.
   */
  data class Properties(
    val type: String? = null,
    val game: Game? = null,
    val injury: Injury? = null,
    var injuries: List<Injury>? = null,
    val line: Line? = null,
    var previousLine: Line? = null,
    val history: Map<LineScope, Map<LineType, Map<String, Line>>>? = null,
    val followerId: String? = null,
    val followerName: String? = null,
    val pickId: Long? = null
  )

  data class Injury(
    val id: Long = 0,
    val teamShortName: String? = null,
    val playerPosition: String? = null,
    val playerLastName: String? = null,
    val time: DateTime? = null,
    val date: DateTime? = null,
    val part: String? = null,
    val playerFirstName: String? = null,
    val teamId: Long = 0,
    val impact: String? = null
  )

  inner class History

  companion object {

    private const val TAG = "Notification"

    /**
     * Returns the injury summary for the notification detail: team, position, full player name,
     * injured body part in parentheses and impact.
     */
    @JvmStatic
    fun getInjuryTextForNotificationDetail(injury: Injury?): String {
      // Unlike the list form, this uses the full first name and adds team and position. For
      // example, "NYJ QB John Smith (knee) Out".
      return injury?.let {
        StringBuilder().apply {
          if (!injury.teamShortName.isNullOrBlank()) {
            append(injury.teamShortName).append(" ")
          }

          if (!injury.playerPosition.isNullOrBlank()) {
            append(injury.playerPosition).append(" ")
          }

          if (!injury.playerFirstName.isNullOrBlank()) {
            append(injury.playerFirstName).append(" ")
          }

          if (!injury.playerLastName.isNullOrBlank()) {
            append(injury.playerLastName).append(" ")
          }

          if (!injury.part.isNullOrBlank()) {
            append("(").append(injury.part).append(") ")
          }

          if (!injury.impact.isNullOrBlank()) {
            append(injury.impact)
          }
        }.toString()
      } ?: ""
    }
  }
}
