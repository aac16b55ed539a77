/*
 * Pairs an optional User with a session id that defaults to empty.
 */
package com.renvanix.api.legacy.responses

import com.renvanix.model.User

class LegacyUserResponse(val user: User? = null,
                         val sessionId: String = "") {
}
