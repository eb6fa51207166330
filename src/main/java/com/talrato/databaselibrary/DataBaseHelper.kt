package com.talrato.databaselibrary

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.json.JSONObject

/**
 * The local wedd.db, downloaded from the server into the app's databases directory at login; its
 * tables come from the download.
 */
class DataBaseHelper private constructor(val appContext: Context) : SQLiteOpenHelper(appContext, "wedd.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        private var instance: DataBaseHelper? = null

        @Synchronized
        fun getInstance(context: Context?): DataBaseHelper {
            val appContext = context!!.applicationContext
            if (instance?.appContext !== appContext) {
                instance = DataBaseHelper(appContext)
            }
            return instance!!
        }

        private fun db(context: Context?) = getInstance(context).writableDatabase

        // The member's row, found by the phone given at login or by the email kept in the session.
        fun getMyEmail(context: Context?, key: String): Cursor? =
                db(context).rawQuery("SELECT * FROM members WHERE phone = ? OR email_address = ?", arrayOf(key, key))

        fun getHomeData(context: Context?): Cursor =
                db(context).rawQuery("SELECT * FROM posts ORDER BY created_at DESC, id DESC", null)

        fun getlocal(context: Context?, table: String, distinct: Boolean): Cursor =
                db(context).query(distinct, table, null, null, null, null, null, null, null)

        fun gettac(context: Context?, value: String, table: String, column: String): Cursor =
                db(context).query(table, null, "$column = ?", arrayOf(value), null, null, null)

        // A row sent by the server: insert and update replace the row with the same id, delete removes it.
        fun storeData(context: Context?, record: String, table: String, action: String) {
            val json = JSONObject(record)
            if (action == "delete") {
                db(context).delete(table, "id = ?", arrayOf(json.getString("id")))
                return
            }
            val values = ContentValues()
            for (key in json.keys()) {
                if (json.isNull(key)) values.putNull(key) else values.put(key, json.get(key).toString())
            }
            db(context).insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }
}
