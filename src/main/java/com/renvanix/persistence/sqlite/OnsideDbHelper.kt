/*
 * Holds the single SQLite helper that every data source reads and writes through. It creates all
 * three tables on a fresh install and adds only the missing ones when an older database is
 * upgraded.
 */
package com.renvanix.persistence.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class OnsideDbHelper private constructor(context: Context) : SQLiteOpenHelper(context, dbName, null, dbVersion) {

    /**
     * Set only when onCreate runs.
     */
    var created = false

    override fun onCreate(db: SQLiteDatabase) {

        created = true

        // useraccount
        db.execSQL(UserAccountDataSource.CREATE_TABLE)

        // pushnotif
        db.execSQL(PushNotifDataSource.CREATE_TABLE)

        // cache
        db.execSQL(CacheDataSource.CREATE_TABLE)
    }

    /**
     * Each step runs when the old version is below it. For example, upgrading from 3 to 5 skips
     * the first step and creates push_notifs and cache_data. Adding a table needs a higher
     * dbVersion and a new step.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 3) {
            db.execSQL(UserAccountDataSource.CREATE_TABLE)
        }

        if (oldVersion < 4) {
            db.execSQL(PushNotifDataSource.CREATE_TABLE)
        }

        if (oldVersion < 5) {
            db.execSQL(CacheDataSource.CREATE_TABLE)
        }
    }

    override fun onOpen(db: SQLiteDatabase) {
    }

    companion object {

        private const val dbName = "onsidesports.db"

        private const val dbVersion = 5

        /**
         * Reading this before initialize throws, because the property is lateinit.
         */
        lateinit var shared: OnsideDbHelper

        fun initialize(ctx: Context) {
            shared = OnsideDbHelper(ctx)
        }

    }
}
