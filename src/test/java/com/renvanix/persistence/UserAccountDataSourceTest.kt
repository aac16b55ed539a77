/*
 * Saves two accounts through saveAndInactivateOthers and checks that only the later one is active.
 * The earlier one stays stored with its own session id.
 */
package com.renvanix.persistence

import com.renvanix.AppTest
import com.renvanix.model.Account
import com.renvanix.persistence.sqlite.UserAccountDataSource
import org.junit.Assert.assertEquals
import org.junit.Test

class UserAccountDataSourceTest : AppTest() {
    @Test
    fun theLastSignedInAccountIsActiveAndEarlierOnesStayStored() {
        UserAccountDataSource.saveAndInactivateOthers(Account(1).apply { username = "ann@example.com"; sessionId = "s1" })
        UserAccountDataSource.saveAndInactivateOthers(Account(2).apply { username = "bob@example.com"; sessionId = "s2" })

        // Bob was saved last, so his account is the active one.
        assertEquals("bob@example.com", UserAccountDataSource.getActiveAccount()!!.username)
        assertEquals("s1", UserAccountDataSource.getAccount(1)!!.sessionId)
        // Ids 1 and 2 make two rows; inactivating Ann's account does not delete it.
        assertEquals(2, UserAccountDataSource.getNumberOfAccounts())
    }
}
