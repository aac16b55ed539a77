/*
 * Holds two user lists, currently tracked and recently tracked, each defaulting to empty.
 */
package com.renvanix.api.response

class TrackedUsersResponse(val tracking: List<UserResponse> = listOf(),
                           val recentlyTracked: List<UserResponse> = listOf())
