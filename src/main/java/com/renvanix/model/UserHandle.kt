/*
 * Models a user as other users see them: profile fields read by Gson, with "fullname" mapped to
 * fullName; display values derived from them, such as name parts and a tachometer drawable picked
 * from the overall pickscore; and text spans that tie the name to this handle in posts, compose
 * fields and messages. Equality uses the numeric id alone. The block and report actions call
 * ApiClient off the main thread, then on ApiScope.main update Session, show a Snack and notify an
 * optional CompleteListener.
 */
package com.renvanix.model

import android.app.AlertDialog
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import com.google.gson.annotations.SerializedName
import com.renvanix.R
import com.renvanix.analytics.Event
import com.renvanix.analytics.Property
import com.renvanix.analytics.Track
import com.renvanix.api.ApiClient
import com.renvanix.api.ApiScope
import com.renvanix.ui.global.Followable
import com.renvanix.ui.global.MessageToSpan
import com.renvanix.ui.global.UserComposeSpan
import com.renvanix.ui.global.UserSpan
import com.renvanix.util.CompleteListener
import com.renvanix.util.Snack
import com.renvanix.util.Util
import com.renvanix.util.Utils
import java.io.Serializable
import kotlin.math.sqrt
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class UserHandle : Followable, Serializable {
	var anonymous = false
	var hasFollowed: Boolean = false
	var hidePickscore: Boolean = false
	var identities: Map<String, String>? = null
	var id = 0L
		set(id) {field = id}

	@SerializedName("fullname")
	var fullName = ""
	var handle = ""
	// Facebook graph picture URLs are switched to https
	var picture: String? = null
        get() = field
        set(value) {
            field = if (value != null && value.contains("http://graph.facebook.com")) {
                val https = "https"
                "$https${value.substring(4)}"
            } else value
        }
	var pickscoreOverride: String? = null
	var stats: UserStats? = null
	var groupId: String? = null
	var groupName = ""
	var groupDisplayName = ""
	var subgroupId: String? = null
	var subgroupName = ""
	var subgroupDisplayName = ""
	var pickscores: Map<String, Pickscore> = emptyMap()
	var periodScopeStats: Map<String, HashMap<String, UserStats>> = emptyMap()
	var toStatus: String? = null

	override val followType = "user"
	override val followId get() = id

	// Tachometer segment (0 = empty) for the overall pickscore
	val segment get() = when (pickscoreTotal ?: 0) {
			in Int.MIN_VALUE..0 -> 0
			in 1..15 -> 1
			in 16..29 -> 2
			in 30..43 -> 3
			in 44..57 -> 4
			in 58..71 -> 5
			in 72..85 -> 6
			else -> 7
		}

	/**
	 * Segment 0, which comes from a missing or non-positive total, falls to the empty drawable. A
	 * total of 50 gives segment 4 and so profile_tach_4.
	 */
	val tachometerRes get() = when (segment) {
			1 -> R.drawable.profile_tach_1
			2 -> R.drawable.profile_tach_2
			3 -> R.drawable.profile_tach_3
			4 -> R.drawable.profile_tach_4
			5 -> R.drawable.profile_tach_5
			6 -> R.drawable.profile_tach_6
			7 -> R.drawable.profile_tach_7
			else -> R.drawable.profile_tach_empty
		}

	/**
	 * Null when pickscores has no "all" entry; segment then treats the score as 0.
	 */
	val pickscoreTotal get() = pickscores["all"]?.run { score }
	/**
	 * Uses equals, so any instance carrying the session user's id counts as the app user.
	 */
	val isAppUser get() = this == Session.user

	val firstName get() = fullName.run {
			fullName.indexOf(' ').let { i ->
				if (i > 0) substring(0, i) else fullName
			}
	
	}

	/**
	 * Starts at the first space, so the space is kept: "Ann Lee" gives " Lee". A name with no
	 * space, or one starting with a space, is returned whole, the same as firstName.
	 */
	val lastName get() = fullName.run {
			fullName.indexOf(' ').let { i ->
				if (i > 0) substring(i) else fullName
			}
	
	}

	fun toPostSpan() = "@%s".format(fullName).run {
			SpannableString(this).apply {
				setSpan(UserSpan(this@UserHandle), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			}
	
	}

	/**
	 * The span covers the padding spaces as well as the name.
	 */
	fun toComposeSpan() = " %s ".format(fullName).run {
			SpannableString(this).apply {
				setSpan(UserComposeSpan(this@UserHandle), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			}
	
	}

	fun getZIndexWithStars(rAvg: Double, pCount: Int, rNetAvg: Double): Float {
		val uPop = 0.48255894f
		val x = pCount * uPop
		val risked = rAvg.toFloat()
		return ((risked + rNetAvg.toFloat()) / 2f / (risked / pCount) - x) / sqrt(0.51744103f * x)
	}

	override fun equals(other: Any?): Boolean {
		return if (other !is UserHandle) false else id == other.id
	}

	/**
	 * Hashes the id's decimal string, so equal ids give equal hashes, as equals requires.
	 */
	override fun hashCode(): Int {
		return id.toString().hashCode()
	}

	fun block(blocked: Boolean, listener: CompleteListener? = null) {
		// The request runs on GlobalScope, so it is not cancelled with any screen; the result is
		// handled on ApiScope.main.
		GlobalScope.launch {
			val resp = ApiClient.userBlock(blocked, id)
			withContext(ApiScope.main) {
				if (resp.isSuccessful) {
					Session.updateBlockedUser(id, blocked)
					// Blocking also removes the follow; un-blocking leaves follow state as it is.
					if (blocked) Session.updateFollowing(this@UserHandle, false)
					Snack.show("$fullName ${if (blocked) "blocked" else "un-blocked"}")
					listener?.complete(true)
					Track.event(if (blocked) Event.BlockUser else Event.UnblockUser,
							mapOf(Property.userID1 to Session.userId, Property.userID2 to id))
				} else {
					// A failure is reported only to the listener, with no Snack.
					listener?.complete(false)
				}
			}
		}
	}

	private fun getString(resId: Int): String {
		return Util.string(resId)
	}

	fun reportSpam(discussionId: String, commentId: String?, context: Context) {
		AlertDialog.Builder(context, R.style.theme_dialog)
				.setTitle("Report $fullName?")
				.setMessage("Do you also want to block $fullName?")
				.setNegativeButton(R.string.cancel_btn) { _, _ -> }
				.setPositiveButton("Yes, Report and Block") { _, _ ->
					doReportSpam(true, discussionId, commentId) }
				.setNeutralButton("No, Just Report") { _, _ -> doReportSpam(false, discussionId, commentId) }
				.show()
	}

	private fun doReportSpam(b: Boolean?, discussionId: String, commentId: String?, listener: CompleteListener? = null) {
		GlobalScope.launch (ApiScope.io) {
			val resp = ApiClient.reportSpam(this@UserHandle.id, b, discussionId, commentId)
			withContext(ApiScope.main) {
				if (resp.isSuccessful) {
					// A null b skips the Session updates; reportSpam always passes true or false.
					b?.also {
						Session.updateBlockedUser(id, it)
						if (it) Session.updateFollowing(this@UserHandle, false)
					}
					Snack.show("Comment reported")
					listener?.complete(true)
				} else {
					Snack.show("There was an issue reporting this comment.")
					listener?.complete(false)
				}
			}
		}
	}

	/**
	 * The span is attached only when the truncated name is not blank; the string is returned
	 * either way.
	 */
	fun toMessageSpan() =
			SpannableString(Utils.truncate(fullName, 10))
					.run { if (isNotBlank()) setSpan(MessageToSpan(this@UserHandle), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); this }

}
