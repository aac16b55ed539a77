/*
 * Lists competitions read from the JSON field groups, with an optional queue and an unread count
 * that defaults to zero.
 */
package com.renvanix.api.legacy.responses

import com.google.gson.annotations.SerializedName
import com.renvanix.model.Competition

data class GroupCompetitionResponse(@SerializedName("groups") val competitions: List<Competition> = emptyList(),
                                    val queue: String? = null,
                                    val unreadCount: Int = 0)
