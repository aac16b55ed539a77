/*
 * Builds a string-keyed parameter map for a post graph call. The constructor always stores source
 * and adds friend_list and identifier only when they are non-null. Each with-method adds one
 * optional key only when given, then returns the same instance so calls can be chained in any
 * order.
 */
package com.renvanix.api.request

class PostGraphRequest(source: String, commaSeparatedFriendList: String?, identifier: String?) : HashMap<String, Any>() {
    init {
        put("source", source)

        commaSeparatedFriendList?.also { put("friend_list", it) }
        identifier?.also { put("identifier", it)}
    }

    fun withFirstName(name: String?): PostGraphRequest {
        name?.also { put("first_name", it) }
        return this
    }

    fun withLastName(name: String?): PostGraphRequest {
        name?.also { put("last_name", it) }
        return this
    }

    fun withDisplayName(name: String?): PostGraphRequest {
        name?.also { put("display_name", it) }
        return this
    }

    fun withAutoFollow(follow: Boolean?): PostGraphRequest {
        follow?.also { put("auto_follow", it) }
        return this
    }
}
