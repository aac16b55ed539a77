/*
 * Keeps user accounts as JSON in one table keyed by account id, with an active flag.
 * saveAndInactivateOthers clears every flag and then saves one account as active, and
 * getActiveAccount reads it back. getAccount looks accounts up by id. All reads go through a
 * private cursor helper that parses the first non-empty JSON and closes the cursor.
 */
package com.renvanix.persistence.sqlite

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils
import com.renvanix.model.Account
import com.renvanix.serialization.Serializer
import timber.log.Timber

object UserAccountDataSource {

    private const val TAG = "UserAccountDataSource"

    private const val TABLE_NAME = "useraccount"
    private const val ID = "id"
    private const val ACCOUNT = "account"
    private const val ACTIVE = "active"

    //region queries
    const val CREATE_TABLE = "create table $TABLE_NAME ( $ID integer unique,$ACCOUNT text,$ACTIVE integer );"
    //endregion

    fun save(account: Account?, active: Int = 1) {
        // A null account is ignored without logging.
        if (account == null)
            return
        val userId = account.id
        val db = OnsideDbHelper.shared.writableDatabase
        try {
            val accountJson = Serializer.toJson(account)
            val data = ContentValues()
            data.put(ID, userId)
            data.put(ACCOUNT, accountJson)
            data.put(ACTIVE, active)
            // A row with the same id is replaced, including its active value.
            db.replaceOrThrow(TABLE_NAME, null, data)
        } catch (e: Exception) {
            Timber.e(e, "save")
        }

        Timber.d("save, id=${account.id}, username=${account.username}")
    }


    /**
     * Skips rows whose JSON is empty and returns the first one that parses. It returns null if
     * none is found. The cursor is closed in finally even if parsing throws, and that error
     * reaches the caller.
     */
    private fun getAccount(cursor: Cursor): Account? {
        var account: Account? = null

        try {
            while (cursor.moveToNext()) {

                val acct = cursor.getString(cursor.getColumnIndex(ACCOUNT))
                if (!TextUtils.isEmpty(acct)) {
                    account = Serializer.fromJson(acct, Account::class.java)
                    break
                }
            }
        } finally {
            cursor.close()
        }

        return account
    }

    fun getAccount(id: Long): Account? {
        val db = OnsideDbHelper.shared.readableDatabase
        val sql = "SELECT * FROM $TABLE_NAME WHERE $ID = ?"
        val cursor = db.rawQuery(sql, arrayOf("" + id))

        return getAccount(cursor)
    }

    fun getActiveAccount(): Account? {
        Timber.i("fetchActiveAccount")
        val db = OnsideDbHelper.shared.readableDatabase

        // If more than one row is active, the one returned depends on the cursor's row order.
        val sql = "SELECT * FROM $TABLE_NAME WHERE $ACTIVE = 1"
        val cursor = db.rawQuery(sql, arrayOf())

        return getAccount(cursor)
    }

    fun saveAndInactivateOthers(account: Account?) {
        if (account == null)
            return

        val id = account.id

        // inactivate all other accounts
        inactivateAllAccounts()

        // insert this account
        Timber.i("saveAndInactivateOthers $id")
        save(account, 1)
    }

    fun save(account: Account?) {
        // Delegates with active = 1.
        save(account, 1)
    }

    fun inactivateAllAccounts() {
        Timber.i("inactivateAllAccounts")
        val db = OnsideDbHelper.shared.writableDatabase
        db.execSQL("UPDATE $TABLE_NAME SET $ACTIVE = 0")
    }

    fun getNumberOfAccounts() : Int {
        val db = OnsideDbHelper.shared.writableDatabase
        val sql = "select count($ID) from $TABLE_NAME"
        // count(id) leaves out rows with a null id, and the Long result is cut to Int.
        return db.compileStatement(sql).simpleQueryForLong().toInt()
    }
}
