/*
 * Shows the wishlist items from the local database as pages in a ViewPager with a circle
 * indicator. It also handles network responses by writing the returned records into that database.
 * init copies every row from the wishlist cursor into WishlistModel objects, closes the cursor,
 * and gives the list to WishlistImage_Adapter. Only init fills the pager list, so records saved by
 * onSucces appear only after the view is created again. onResume shows only the toolbar title and
 * hides the search, notification and arrow icons.
 */
package com.talrato.Fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.database.Cursor
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.miguelcatalan.materialsearchview.MaterialSearchView
import com.talrato.R
import com.talrato.adapter.WishlistImage_Adapter
import com.talrato.databaselibrary.DataBaseHelper
import com.talrato.model.WishlistModel
import com.talrato.retrofit.OnResponse
import com.talrato.utils.customdate.CommonFragment
import com.viewpagerindicator.CirclePageIndicator

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

@SuppressLint("ValidFragment")
class WishlistFragment(var title_toolabar: TextView, var search_view_: MaterialSearchView, var iv_search_: ImageView, var iv_menu_notification_: ImageView, var iv_menu_arrow_: ImageView) : CommonFragment(), OnResponse {

    /**
     * Assigned in init and closed there once its rows are copied into models.
     */
    lateinit var cursor_wishlist: Cursor
    private var mPager: ViewPager? = null
    private var currentPage = 0
    private var NUM_PAGES = 0
    internal var position = 0 // position of the current image displayed
    private val CursorImageList = ArrayList<WishlistModel>() // wishlist items read from the database

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.activity_gallery_view, container, false)
        init(v)
        return v
    }

    fun init(rootView: View) {
        mPager = rootView.findViewById(R.id.pager) as ViewPager
        cursor_wishlist = DataBaseHelper.gettac(activity, "1", "wishlist", "status")
        // The list is a field that outlives the fragment's view, so it is cleared to avoid
        // duplicate pages when init runs again for a new view.
        CursorImageList.clear()
        // On an empty result, moveToFirst returns false, the list stays empty and the pager shows
        // no pages.
        if (cursor_wishlist.moveToFirst()) {
            do {
                var wishlistModel = WishlistModel()
                wishlistModel = wishlistModel.fromCursor(cursor_wishlist)
                CursorImageList.add(wishlistModel)
            } while (cursor_wishlist.moveToNext())
        }
        // The cursor can be closed here because the adapter receives the copied models, not the
        // cursor.
        cursor_wishlist.close()
        mPager!!.adapter = WishlistImage_Adapter(context as Activity, CursorImageList)
        mPager!!.currentItem = position

        val indicator = rootView.findViewById(R.id.indicator) as CirclePageIndicator
        indicator.setViewPager(mPager)
        indicator.setCurrentItem(position)
        // The radius is given in dp and converted to pixels; for example, density 2.0 gives 5 ×
        // 2.0 = 10 px.
        val density = resources.displayMetrics.density
        //Set circle indicator radius
        indicator.radius = 5 * density
    }

    override fun onResume() {
        super.onResume()
        title_toolabar.setVisibility(View.VISIBLE)
        search_view_.setVisibility(View.GONE)
        iv_search_.setVisibility(View.GONE)
        iv_menu_notification_.setVisibility(View.GONE)
        iv_menu_arrow_.setVisibility(View.GONE)
        title_toolabar.setText("WishList")
    }

    override fun onSucces(response: Response<ResponseBody>) {
        try {
            // The progress bar is hidden first so it goes away even if parsing below throws.
            hideProgressBAr()
            val obj = JSONObject(response.body()!!.string())
            // Records are stored only when status is "1"; any other value leaves the database
            // unchanged.
            if (obj.getString("status") == "1") {
                val obj_fields = obj.getJSONArray("Data")
                if (obj_fields.length() > 0) {
                    // The range is inclusive, so a length of 3 visits indices 0, 1 and 2.
                    for (i in 0..obj_fields.length() - 1) {
                        val obj1 = obj_fields.getJSONObject(i)
                        // Each element must carry "record", "table" and "action" strings, which
                        // are passed straight to storeData.
                        DataBaseHelper.storeData(context, obj1.getString("record"), obj1.getString("table"), obj1.getString("action"))
                    }
                }
            }
        } catch (e: Exception) {
            // A null body, malformed JSON or a missing key ends processing here, and elements
            // after the failing one are not stored.
            e.printStackTrace()
        }
    }

    /**
     * The error text is ignored; the only reaction is hiding the progress bar.
     */
    override fun onError(error: String) {
        hideProgressBAr()
    }
}
