/*
 * The title and image of a wishlist item. fromCursor reads both from the cursor's current row into
 * a new model and turns null into an empty string.
 */
package com.talrato.model

import android.database.Cursor

class WishlistModel {
    var title = ""
    var image = ""

    fun fromCursor(cursor: Cursor): WishlistModel {
        val model = WishlistModel()
        model.title = cursor.getString(cursor.getColumnIndexOrThrow("title")) ?: ""
        model.image = cursor.getString(cursor.getColumnIndexOrThrow("image")) ?: ""
        return model
    }
}
