/*
 * Stores text payloads in SQLite under a unique key with an expiry time, and reads them back only
 * while they have not expired. Callers build a CacheObject, which the cache() extension hands to
 * save; later, fetch or fetchObjectFromJson read it back by the same key. Every call reaches the
 * database through OnsideDbHelper.shared, so initialize must have run first. Expiry is written and
 * compared as text made by serverFormatLong.
 */
package com.renvanix.persistence.sqlite

import android.content.ContentValues
import com.renvanix.extensions.serverFormatLong
import com.renvanix.serialization.Serializer
import org.joda.time.DateTime
import timber.log.Timber

object CacheDataSource {

    private const val TABLE = "cache_data"
    private const val EXPIRES = "expires"
    private const val CACHE_KEY = "cache_key"
    private const val DATA = "data"

    //region queries
    const val CREATE_TABLE = "create table $TABLE ( cache_key text unique,expires text,data text);"
    //endregion

    fun save(obj: CacheObject) {

        val db = OnsideDbHelper.shared.writableDatabase
        try {
            val data = ContentValues()
            data.put(CACHE_KEY, obj.cacheKey)
            data.put(EXPIRES, obj.cacheExpiresStr)
            data.put(DATA, obj.cacheData)
            // cache_key is unique, so saving the same key again replaces the old row and its
            // expiry.
            db.replaceOrThrow(TABLE, null, data)
        } catch (e: Exception) {
            // Failures are only logged, and the debug line below still runs.
            Timber.e(e, "save")
        }

        Timber.d("save: $obj")
    }

    fun fetch(cacheKey: String) : String? {

        val now = DateTime.now()
        // This uses the same serverFormatLong formatting as cacheExpiresStr, so the stored and
        // current times are compared as strings in one format.
        val nowStr = now.serverFormatLong

        val db = OnsideDbHelper.shared.readableDatabase
        // Expired rows are only filtered out, not deleted; they stay until the key is saved again
        // or clear runs.
        val sql = "SELECT $DATA FROM $TABLE WHERE $CACHE_KEY = ? AND $EXPIRES >= ?"
        val cursor = db.rawQuery(sql, arrayOf(cacheKey, nowStr))

        var data: String? = null
        // The unique key allows at most one row, so a single moveToNext is enough; no row, or an
        // expired one, gives null.
        if (cursor.moveToNext()) {
            data = cursor.getString(cursor.getColumnIndex(DATA))
        }

        cursor.close()

        return data
    }

    fun <T : Any> fetchObjectFromJson(cacheKey: String, cls: Class<T>) : T? {

        // This returns null both when there is no live entry and when the JSON cannot be turned
        // into cls.
        val json = fetch(cacheKey)

        var obj: T? = null

        if (json != null) {
            try {
                obj = Serializer.fromJson(json, cls)
            }
            catch (t: Throwable) {
                Timber.e(t, "fetchObjectFromJson")
            }
        }

        return obj
    }

    fun clear() {
        val db = OnsideDbHelper.shared.writableDatabase

        // Removes every entry, expired or not.
        val sql = "DELETE FROM $TABLE"
        db.execSQL(sql)
    }
}

/**
 * Expiry text that save stores and fetch compares against.
 */
val CacheObject.cacheExpiresStr : String
    get() { return this.cacheExpires.serverFormatLong }

fun CacheObject.cache() = CacheDataSource.save(this)
