package com.ralvaro.smartersprotv.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The users store: one row per login (playlist name, account and server, login type). Its row id is
 * the user id every table of LiveStreamDBHandler is keyed by.
 */
class MultiUserDBHandler(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        private const val DATABASE_NAME = "multi_user.db"
        private const val DATABASE_VERSION = 1
        const val TABLE_USERS = "users"
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE $TABLE_USERS (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, username TEXT, " +
                "password TEXT, server_url TEXT, login_type TEXT)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $TABLE_USERS")
        onCreate(db)
    }

    /**
     * Returns the user id of this login: the stored user with the same account, server and login
     * type (its playlist name and password are updated), or a new user.
     */
    fun addMultiUserAPI(name: String, username: String, password: String, serverUrl: String, loginType: String): Int {
        val db = writableDatabase
        val values = ContentValues()
        values.put("name", name)
        values.put("username", username)
        values.put("password", password)
        values.put("server_url", serverUrl)
        values.put("login_type", loginType)
        val existing = db.rawQuery(
            "SELECT id FROM $TABLE_USERS WHERE username = ? AND server_url = ? AND login_type = ? LIMIT 1",
            arrayOf(username, serverUrl, loginType)
        ).use { if (it.moveToFirst()) it.getInt(0) else -1 }
        if (existing != -1) {
            db.update(TABLE_USERS, values, "id = ?", arrayOf(existing.toString()))
            return existing
        }
        return db.insert(TABLE_USERS, null, values).toInt()
    }

    /** Removes the user; true when a row was deleted. */
    fun deleteUserAPI(userID: Int): Boolean =
        writableDatabase.delete(TABLE_USERS, "id = ?", arrayOf(userID.toString())) > 0
}
