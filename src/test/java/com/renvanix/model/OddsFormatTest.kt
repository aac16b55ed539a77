/*
 * Checks that Line formats American odds in the odds format of the session's account, and that
 * money-line numbers come from the stored raw string. Each test sets Session.account.oddsFormat
 * first, because formatting depends on it.
 */
package com.renvanix.model

import com.renvanix.AppTest
import com.renvanix.util.Const
import org.junit.Assert.assertEquals
import org.junit.Test

class OddsFormatTest : AppTest() {
    @Test
    fun americanOddsShowInTheFormatTheAccountChose() {
        Session.account.oddsFormat = Const.ODDS_FORMAT_US
        assertEquals("-110", Line.getOddsLocalized("-110"))
        Session.account.oddsFormat = Const.ODDS_FORMAT_DECIMAL
        // -110 in decimal is 1 + 100/110 = 1.909, shown to two places as 1.91; +150 is 1 + 150/100
        // = 2.50.
        assertEquals("1.91", Line.getOddsLocalized("-110"))
        assertEquals("2.50", Line.getOddsLocalized("+150"))
        Session.account.oddsFormat = Const.ODDS_FORMAT_FRACTIONAL
        // In fractional form -110 is 100/110, reduced to 10/11, and +150 is 150/100, reduced to
        // 3/2.
        assertEquals("10/11", Line.getOddsLocalized("-110"))
        assertEquals("3/2", Line.getOddsLocalized("+150"))
        // A null odds string is shown as PK.
        assertEquals("PK", Line.getOddsLocalized(null))
    }

    @Test
    fun moneyLineNumbersComeFromTheRawOddsWhateverTheShownFormat() {
        // Decimal display is set first, so a result of 150 proves the number is not parsed back
        // from the shown "2.50".
        Session.account.oddsFormat = Const.ODDS_FORMAT_DECIMAL
        val line = Line(0)
        line.setHomeOdds("+150")
        assertEquals(150, line.homeMoneyLineNumber)
        line.setHomeOdds("-110")
        assertEquals(-110, line.homeMoneyLineNumber)
    }
}
