/*
 * Records when each push notification id was seen. It later hands back, and removes, the ids older
 * than a given number of days. Dates are stored as serverFormat text and compared as text.
 */
package com.renvanix.persistence.sqlite

import android.content.ContentValues
import com.renvanix.extensions.serverFormat
import org.joda.time.DateTime
import timber.log.Timber

object PushNotifDataSource {

    private const val TAG = "PushNotifDataSource"

    private const val TABLE_NAME = "push_notifs"
    private const val ID = "id"
    private const val DATE = "date"

    //region queries
    const val CREATE_TABLE = "create table $TABLE_NAME ( $ID int unique,$DATE text);"
    //endregion

    fun save(notificationId : Int) {

        // Because id is unique, saving an id again replaces its row and moves its date to now.
        val db = OnsideDbHelper.shared.writableDatabase


        val date = DateTime.now()
        val dateStr = date.serverFormat

        try {
            val data = ContentValues()
            data.put(ID, notificationId)
            data.put(DATE, dateStr)
            db.replaceOrThrow(TABLE_NAME, null, data)
        } catch (e: Exception) {
            Timber.e(e, "save")
        }

        Timber.d("save, id=$notificationId, dt=$dateStr")

    }

    fun fetchAndClearFor(days: Int) : List<Int> {
        // With days = 7, the cutoff is the time seven days before now, and rows dated at or before
        // it are selected.
        val dateMinusDays = DateTime.now().minusDays(days)
        val dateMinusDaysStr = dateMinusDays.serverFormat

        val db = OnsideDbHelper.shared.readableDatabase

        val sql = "SELECT $ID FROM $TABLE_NAME WHERE $DATE <= ?"
        val cursor = db.rawQuery(sql, arrayOf(dateMinusDaysStr))

        val result = arrayListOf<Int>()

        while (cursor.moveToNext()) {
            val id = cursor.getInt(cursor.getColumnIndex(ID))
            result.add(id)
        }
        // The cursor is closed before the delete runs.
        cursor.close()

        val clearDb = OnsideDbHelper.shared.writableDatabase

        val command = "DELETE FROM $TABLE_NAME WHERE $DATE <= ?"
        // The delete uses the same cutoff string as the select, so it removes the rows that were
        // just read.
        clearDb.execSQL(command, arrayOf(dateMinusDaysStr))


        return result
    }
}
