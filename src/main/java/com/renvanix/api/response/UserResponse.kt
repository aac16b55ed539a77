/*
 * Receives a full user record and, in its post-process hook, copies the record's contents onto the
 * nested UserDetail so that object holds the merged state. Bankroll, level, features and stats are
 * always overwritten. The other fields replace detail values only when present and non-empty.
 */
package com.renvanix.api.response

import com.renvanix.model.Pick
import com.renvanix.model.Pickscore
import com.renvanix.model.PostProcess
import com.renvanix.model.Subscription
import com.renvanix.model.UserDetail
import com.renvanix.model.bankroll.BankrollFeatureItem
import com.renvanix.persistence.TimeFrame

data class UserResponse(
    val id: Long,
    val username: String,
    val fullname: String,
    val userDetail: UserDetail,
    val picture: String? = null,
    val pickscores: Map<String, Pickscore>? = null,
    private val bankroll: UserBankroll,
    val features: List<BankrollFeatureItem>? = null,
    private val pendingPicks: Int = 0,
    val recentPicks: List<Pick>? = null,
    private val level: UserLevel,
    private val stats: Map<String, Map<TimeFrame, PerformanceStats>>? = null,
    val sessionId: String = "",
    val subscriptions: List<Subscription>,
	val dayPass: Subscription? = null,
) : PostProcess {
    /**
     * Reads every field, so it runs only after deserialization has filled them. A null features
     * list becomes an empty list.
     */
    override fun deserializationPostProcess() {
        userDetail.bankroll = bankroll
        userDetail.level = level
        userDetail.features = features?.map { it.key } ?: listOf()
        userDetail.performanceStats = stats
        // A zero, negative, blank or empty value leaves the detail's existing value in place
        // instead of clearing it.
        if (pendingPicks > 0) {
            userDetail.pendingPicks = pendingPicks
        }
        if (id > 0) {
            userDetail.id = id
        }
        if (username.isNotBlank()) {
            userDetail.handle = username
        }
        if (fullname.isNotBlank()) {
            userDetail.fullName = fullname
        }
        if (!picture.isNullOrBlank()) {
            userDetail.picture = picture
        }
        if (!pickscores.isNullOrEmpty()) {
            userDetail.pickscores = pickscores
        }
        if (!recentPicks.isNullOrEmpty()) {
            userDetail.picks = recentPicks
        }
        // subscriptions is non-null by type, so this check only skips an empty list.
        if (!subscriptions.isNullOrEmpty()) {
            userDetail.subscriptions = subscriptions
        }
        if (dayPass != null) {
            userDetail.dayPass = dayPass
        }
    }
}
