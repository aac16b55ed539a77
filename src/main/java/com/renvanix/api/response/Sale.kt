/*
 * Holds sale details: an active flag, a discount and optional start and end dates.
 */
package com.renvanix.api.response

import org.joda.time.DateTime

data class Sale(val active: Boolean = false,
                val discount: Int? = 0,
                val start_date: DateTime? = null,
                val end_date: DateTime? = null)
{
    /**
     * A null or zero discount makes this false even when active is true.
     */
    val isSaleActive: Boolean
        get() = active && discount?.let { it > 0 } ?: false
}
