/*
 * Wraps performance stats, keyed first by a string and then by time frame.
 */
package com.renvanix.api.response

import com.renvanix.persistence.TimeFrame

class UserPerformanceResponse(
    val stats: Map<String, Map<TimeFrame, PerformanceStats>>,
)
