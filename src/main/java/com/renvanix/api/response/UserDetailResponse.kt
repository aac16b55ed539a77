/*
 * A user detail reply with a session id and flags, where every field has a default.
 */
package com.renvanix.api.response

import com.renvanix.model.UserDetail

class UserDetailResponse(
    val userDetail: UserDetail? = null,
    val sessionId: String = "",
    val resetPassword: Boolean = false,
    val newlyCreatedUser: Boolean = false,
    val createNewUserWithValues: Map<String, Any>? = null
)
