/*
 * Helpers that hide the keyboard, give the database file's change time as text, and turn HTML into
 * a Spanned.
 */
package com.talrato.utils

import android.app.Activity
import android.content.Context
import android.text.Html
import android.text.Spanned
import android.view.inputmethod.InputMethodManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object UtilClass {
    fun hideSoftKeyboard(activity: Activity) {
        // With no focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        val view = activity.currentFocus ?: return
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // When the local wedd.db last changed: the server sends the rows changed since then.
    fun getLastModifyDate(context: Context?): String {
        // A missing file gives 0, which formats as the epoch in the device's time zone.
        val modified = context!!.getDatabasePath("wedd.db").lastModified()
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(modified))
    }

    @Suppress("DEPRECATION")
    fun fromHtml(html: String?): Spanned = Html.fromHtml(html ?: "")
}
