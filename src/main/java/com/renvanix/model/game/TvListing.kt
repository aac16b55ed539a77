package com.renvanix.model.game

import java.io.Serializable

/**
 * One TV station a game is shown on; the station name may be absent from the payload.
 */
class TvListing(val stationName: String? = null) : Serializable
