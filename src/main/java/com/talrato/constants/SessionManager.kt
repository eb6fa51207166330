/*
 * Keeps each session value as a string in the private preferences file named session, except the
 * spouse flag, which is stored as a boolean. Setters write with apply, so a value can be read back
 * at once in this process while the disk write happens later. Getters return an empty string for a
 * key that was never set.
 */
package com.talrato.constants

import android.content.Context
import android.content.SharedPreferences

/**
 * The logged-in member's session, kept in SharedPreferences.
 */
object SessionManager {
    private const val EMAIL = "email"
    private const val USER_TYPE = "user_type"
    private const val MARRIAGE = "marriage"
    private const val WEDDING_ID = "wedding_id"
    private const val SPOUSE = "spouse"
    private const val FCM = "fcm"

    /**
     * A null context throws here, for every getter and setter alike.
     */
    private fun prefs(context: Context?): SharedPreferences =
            context!!.getSharedPreferences("session", Context.MODE_PRIVATE)

    private fun put(context: Context?, key: String, value: String) = prefs(context).edit().putString(key, value).apply()

    private fun get(context: Context?, key: String): String = prefs(context).getString(key, "") ?: ""

    // The push token: empty until one is kept.
    fun getFcm(context: Context?) = get(context, FCM)

    fun setEmail(context: Context?, email: String) = put(context, EMAIL, email)
    fun getEmail(context: Context?) = get(context, EMAIL)

    fun setUserType(context: Context?, userType: String) = put(context, USER_TYPE, userType)
    fun getUserType(context: Context?) = get(context, USER_TYPE)

    fun setMarriage(context: Context?, marriage: String) = put(context, MARRIAGE, marriage)

    fun setWeddingid(context: Context?, weddingId: String) = put(context, WEDDING_ID, weddingId)
    fun getWeddingid(context: Context?) = get(context, WEDDING_ID)

    fun setSpouse(context: Context?, spouse: Boolean) = prefs(context).edit().putBoolean(SPOUSE, spouse).apply()

    /**
     * Removes every key at once, the spouse flag and the push token included.
     */
    fun clearSession(context: Context?) = prefs(context).edit().clear().apply()
}
