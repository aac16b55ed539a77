/*
 * Counts red cards for each side of a soccer game from that side's booking list. A second yellow
 * card counts as a red, and a missing list counts as zero.
 */
package com.renvanix.model.game

class GameStateSoccer(type : String) : GameState(type) {

    private fun getNumRedCards(bookings: List<Booking>?) : Int {

        bookings ?: return 0

        // a second yellow card counts as a red card
        var total = 0
        for (booking in bookings) {
            // The match is exact and case-sensitive on the booking type string.
            if (booking.bookingType == "RED_CARD" || booking.bookingType == "SECOND_YELLOW_CARD") { total++ }
        }

        return total
    }

    /* ================== Public Methods ======================== */
    fun getHomeRedCards() : Int {
        return getNumRedCards(homeStats?.bookings)
    }


    fun getAwayRedCards() : Int {
        return getNumRedCards(awayStats?.bookings)
    }
}
