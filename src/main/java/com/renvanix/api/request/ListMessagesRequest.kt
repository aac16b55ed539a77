/*
 * Paged message-list query. Before and since dates are sent as epoch milliseconds, and null
 * arguments leave the map unchanged.
 */
package com.renvanix.api.request

import org.joda.time.DateTime

class ListMessagesRequest : PaginatedRequest() {

    fun withIgnoreCompetition(ignore: Boolean?) = apply {
        ignore?.let { this["ignore_competition"] = it }
    }

    fun withBefore(date: DateTime?) = apply {
        date?.let { this["before_timestamp"] = it.millis }
    }

    fun withSince(date: DateTime?) = apply {
        date?.let { this["since_timestamp"] = it.millis }
    }

}
