/*
 * Wraps a nullable BetTrendLeagues list whose constructor default is null.
 */
package com.renvanix.api.response

import com.renvanix.model.BetTrendLeagues

class BetTrendLeaguesResponse(
        val trends: List<BetTrendLeagues>? = null)
