/*
 * Shows wishlist items read from the local database as ViewPager pages with a circle indicator,
 * opening at the index passed in the "position" extra. onCreate copies every row into
 * CursorImageList before building the adapter, then sets both the pager and the indicator to the
 * same page. As an OnResponse, onSucces parses a JSON reply and writes each "Data" entry into the
 * database through DataBaseHelper.storeData, and both callbacks hide the progress bar.
 */
package com.talrato.Activity

import android.database.Cursor
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.Menu
import android.view.MenuItem

import com.talrato.R
import com.talrato.adapter.WishlistImage_Adapter
import com.talrato.databaselibrary.DataBaseHelper
import com.talrato.model.WishlistModel
import com.talrato.retrofit.OnResponse
import com.talrato.utils.CommonActivity
import com.viewpagerindicator.CirclePageIndicator

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

class WishlistViewActivity : CommonActivity(), OnResponse {
    lateinit var cursor_wishlist: Cursor
    private var mPager: ViewPager? = null
    private var currentPage = 0
    private var NUM_PAGES = 0
    internal var position=0

    private val CursorImageList = ArrayList<WishlistModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_view)
        try {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.title = "WishList"
        } catch (e: Exception) {
            e.printStackTrace()
        }


        mPager = findViewById<ViewPager>(R.id.pager)

        position = intent.getIntExtra("position",0)


        cursor_wishlist = DataBaseHelper.gettac(this, "1", "wishlist", "status")
        // moveToFirst returns false on an empty result, so the list stays empty and the pager
        // shows no pages.
        if (cursor_wishlist.moveToFirst()) {
            do {
                var model=WishlistModel()
                model=model.fromCursor(cursor_wishlist)
                CursorImageList.add(model)

            } while (cursor_wishlist.moveToNext())
        }
        cursor_wishlist.close()


        mPager!!.adapter = WishlistImage_Adapter(this, CursorImageList)
        mPager!!.currentItem = position


        val indicator = findViewById<CirclePageIndicator>(R.id.indicator)

        indicator.setViewPager(mPager)
        indicator.setCurrentItem(position)
        // Density converts 5 dp to pixels, so with a density of 2.0 the radius is 10 px.
        val density = resources.displayMetrics.density

        //Set circle indicator radius
        indicator.radius = 5 * density
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {


        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }

            else -> {

            }
        }

        return super.onOptionsItemSelected(item)
    }


    override fun onSucces(response: Response<ResponseBody>) {
        try {
            hideProgressBAr()
            // The non-null assertion throws on a missing body; the catch below prints it and
            // nothing is stored.
            val responseData = response.body()!!.string()
            val jsonObject = JSONObject(responseData)

            if (jsonObject.getString("status") == "1") {
                val Jarray_data = jsonObject.getJSONArray("Data")
                if (Jarray_data.length() > 0) {

                    for (i in 0 until Jarray_data.length()) {
                        val Jobject_data = Jarray_data.getJSONObject(i)
                        // Each entry must carry "record", "table" and "action"; a missing key
                        // throws and skips the remaining entries, because one catch wraps the
                        // whole loop.
                        DataBaseHelper.storeData(this@WishlistViewActivity, Jobject_data.getString("record"), Jobject_data.getString("table"), Jobject_data.getString("action"))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onError(error: String) {
        hideProgressBAr()
    }
}
