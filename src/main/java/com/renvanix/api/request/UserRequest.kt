/*
 * Builds a paginated user query listing which details to load, using the constants below as detail
 * names.
 */
package com.renvanix.api.request

import com.renvanix.util.BankrollHelper
import org.joda.time.DateTime

class UserRequest(forAppUser: Boolean, vararg detailList: String) : PaginatedRequest() {

    companion object {
        const val DAILY_PICKS = "daily_picks"
        const val FOLLOW = "follow"
        const val FOLLOW_STATS = "follow_stats"
        const val PICK = "pick"
        const val POST = "post"
        const val STATS = "stats"
    }

    init {
        // Details are comma-joined; for example FOLLOW and STATS give "follow,stats".
        put("details", detailList.joinToString(","))
        // since is sent only for the app's own user, and only when BankrollHelper has a value.
        if (forAppUser)
            BankrollHelper.since?.also { put("since", it) }
    }

    fun withBefore(before: DateTime?): UserRequest {
        before?.also { put("before_date", it) }
        return this
    }

}
