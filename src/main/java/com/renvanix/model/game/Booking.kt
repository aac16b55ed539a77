/*
 * An immutable, serializable booking record; the type defaults to null, and the minute and card
 * number default to zero.
 */
package com.renvanix.model.game

import java.io.Serializable

class Booking(val bookingType: String? = null, val minute: Int = 0, val cardNbr: Int = 0) : Serializable
