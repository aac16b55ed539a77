/*
 * Pins the display strings of the number extensions: bankroll amounts, signed integers, doubles
 * with optional decimals, and ordinals.
 */
package com.renvanix.extensions

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NumberFormatTest {
    @Test
    fun bankrollAmountsShortenByMagnitude() {
        // Below 10,000 the amount keeps its thousands separator and gets no suffix.
        assertEquals("9,999", 9999.bankrollFormat)
        // 12345 gives 12.35k with two decimals, 150000 gives 150.0k with one, and 1500000 gives
        // 1.500m with three.
        assertEquals("12.35k", 12345.bankrollFormat)
        assertEquals("150.0k", 150000.bankrollFormat)
        assertEquals("1.500m", 1500000.bankrollFormat)
    }

    @Test
    fun signedAndOptionalDecimals() {
        assertEquals("+3", 3.intPlusMinus)
        assertEquals("-3", (-3).intPlusMinus)
        assertEquals("2", 2.0.decimalOptional)
        assertEquals("2.5", 2.5.decimalOptional)
        assertEquals("3rd", 3.ordinalAppended)
        // 12 gives 12th, not 12nd, so the suffix is not chosen by the last digit alone.
        assertEquals("12th", 12.ordinalAppended)
    }
}
