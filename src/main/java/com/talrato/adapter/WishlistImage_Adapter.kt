/*
 * Builds each pager page from wishlist_page when the pager asks for it, fills in the title, loads
 * the image with Glide, and removes the page in destroyItem. The page view itself is the key
 * object, which isViewFromObject compares by identity.
 */
package com.talrato.adapter

import android.app.Activity
import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talrato.Activity.WishlistViewActivity
import com.talrato.R
import com.talrato.model.WishlistModel

// One page a wishlist item: its image and title. A tap on the wishlist opens the full view at that page.
class WishlistImage_Adapter(val activity: Activity, val list: ArrayList<WishlistModel>) : PagerAdapter() {
    override fun getCount() = list.size

    override fun isViewFromObject(view: View, item: Any) = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = LayoutInflater.from(activity).inflate(R.layout.wishlist_page, container, false)
        page.findViewById<TextView>(R.id.tv_wishlist_title).text = list[position].title
        // A blank image skips Glide and leaves the layout's own image.
        if (list[position].image.isNotBlank()) {
            Glide.with(activity).load(list[position].image).into(page.findViewById<ImageView>(R.id.iv_wishlist))
        }
        // Pages shown inside WishlistViewActivity get no click handler, so that screen never
        // starts another copy of itself.
        if (activity !is WishlistViewActivity) {
            page.setOnClickListener {
                activity.startActivity(Intent(activity, WishlistViewActivity::class.java).putExtra("position", position))
            }
        }
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
}
