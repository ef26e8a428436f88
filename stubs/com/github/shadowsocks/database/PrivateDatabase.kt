package com.github.shadowsocks.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.launcher.vpn.database.ProfileDao
import com.github.shadowsocks.Core

/**
 * Stand-in for the shadowsocks core's PrivateDatabase (the profiles), on the platform's SQLite;
 * c, l and g begin, mark successful and end a transaction, as the app calls them.
 */
class PrivateDatabase(val context: Context) : SQLiteOpenHelper(context, "profile.db", null, 1) {
    val dao = ProfileDao(this)

    override fun onCreate(db: SQLiteDatabase) =
        db.execSQL("CREATE TABLE Profile (id INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB)")

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun c() = writableDatabase.beginTransaction()

    fun l() = writableDatabase.setTransactionSuccessful()

    fun g() = writableDatabase.endTransaction()

    companion object {
        private var open: PrivateDatabase? = null

        /** One database for the running app (each test starts a new app). */
        val profileDao: ProfileDao
            @Synchronized get() {
                val app = Core.getApp()
                if (open?.context !== app) open = PrivateDatabase(app)
                return open!!.dao
            }
    }
}
