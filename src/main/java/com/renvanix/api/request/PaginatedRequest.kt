/*
 * Base map for paged queries, starting at page size 20 and offset 0.
 */
package com.renvanix.api.request

abstract class PaginatedRequest : HashMap<String, Any>() {
    init {
        withPageSize(20)
        withOffset(0)
    }

    fun withPageSize(size: Int?) = apply {
        // A null size removes pagesize, while withOffset keeps the previous offset on null.
        size?.let { this["pagesize"] = it } ?: let { this.remove("pagesize") }
    }

    fun withOffset(offset: Int?) = apply {
        if (offset != null) this["offset"] = offset
    }
}
