/*
 * Holds a user's account fields, with Gson mapping createdDt and lastLoginDt onto the DateTime
 * fields; the companion builds the standard UserRequest.
 */
package com.renvanix.model

import com.google.gson.annotations.SerializedName
import com.renvanix.api.request.UserRequest
import org.joda.time.DateTime

open class User : UserHandle() {
	var userRef: UserReference? = null
	var abParams: Map<String, String> = emptyMap()
	var email: String? = null
	@SerializedName("createdDt")
	var created: DateTime? = null
	@SerializedName("lastLoginDt")
	var lastLogin: DateTime? = null
	protected var invalidEmail = false


	companion object {
		private const val TAG = "User"

		private const val MIN_PLAYS = 4
		/**
		 * Flags the request as the app user's when the id equals Account.get.id, then asks for the
		 * same four named parts.
		 */
		fun standardUserRequest(userId: Long): UserRequest {
			return standardUserRequest(userId == Account.get.id)
		}

		fun standardUserRequest(isAppUser: Boolean): UserRequest {
			return UserRequest(isAppUser,
					"follow",
					"follow_stats",
					"daily_picks",
					"post")
		}
	}
}
