package com.talrato

import android.support.v4.view.ViewPager
import android.support.v7.app.ActionBar
import android.support.v7.app.AlertDialog
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.talrato.Activity.Sponsor_Activity
import com.talrato.Activity.WishlistViewActivity
import com.talrato.Dashboard.DashboardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WishlistSponsorTermsTest {
    private fun dashboardOfWeddingOne(): DashboardActivity {
        loginAs("9876543210", 0)
        return dashboard()
    }

    /**
     * Reads the title of each page view the pager currently holds. With two items, both pages are
     * held.
     */
    private fun ViewPager.titles() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tv_wishlist_title).text.toString() }

    @Test
    fun wishlistShowsTheItemsWithStatusOne() {
        val home = dashboardOfWeddingOne()
        home.menu("Wishlist")
        val pager = home.findViewById<ViewPager>(R.id.pager)
        // Only the wedding's wishlist items with status one become pages, and two are expected
        // here.
        assertEquals(2, pager.adapter!!.count)
        assertEquals(listOf("Dinner set", "Coffee machine"), pager.titles())
        assertEquals("WishList", home.findViewById<TextView>(R.id.tv_title_toolbar).text)
    }

    @Test
    fun tapOnTheSecondPageOpensTheFullViewThere() {
        val home = dashboardOfWeddingOne()
        home.menu("Wishlist")
        val pager = home.findViewById<ViewPager>(R.id.pager)
        // The clicked page must carry its position, because the full view opens on that same page,
        // 1.
        pager.getChildAt(pager.titles().indexOf("Coffee machine")).performClick()
        val full = next(home, WishlistViewActivity::class.java)
        assertEquals(1, full.findViewById<ViewPager>(R.id.pager).currentItem)
        assertEquals("WishList", full.supportActionBar!!.title)
        // Home-as-up must be enabled, and selecting android.R.id.home finishes the full view.
        assertTrue(full.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        full.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(full.isFinishing)
    }

    @Test
    fun sponsorProfileShowsTheChosenSponsor() {
        val home = dashboardOfWeddingOne()
        home.menu("Sponsors")
        // The sponsors entry shows an AlertDialog list, and clicking item 0 opens that sponsor's
        // profile.
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        shadowOf(list).performItemClick(0)
        val sponsor = next(home, Sponsor_Activity::class.java)
        assertEquals("Sunrise Caterers", sponsor.findViewById<TextView>(R.id.tv_user_name).text.toString())
        // The designation field holds the sponsor's link.
        assertEquals("http://example.com/sunrise", sponsor.findViewById<TextView>(R.id.tv_designation).text.toString())
        // Trimmed, since the description text may carry surrounding whitespace.
        assertEquals("Gold sponsor", sponsor.findViewById<TextView>(R.id.tv_description).text.toString().trim())
        // In the sponsor screen, nav_open_img works as back and finishes the activity.
        sponsor.findViewById<View>(R.id.nav_open_img).performClick()
        assertTrue(sponsor.isFinishing)
    }

    @Test
    fun termsEntryShowsTheTerms() {
        val home = dashboardOfWeddingOne()
        home.menu("Terms")
        assertEquals("T&C", home.findViewById<TextView>(R.id.tv_title_toolbar).text)
        // The terms are loaded into the WebView as data rather than a URL, so the shadow's last
        // loaded data is searched for the text.
        val data = shadowOf(home.findViewById<WebView>(R.id.wv_data)).lastLoadData.data
        assertTrue(data.contains("Thank you for visiting"))
    }
}
