package com.talrato

import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.talrato.Dashboard.DashboardActivity
import com.talrato.constants.SessionManager
import com.talrato.login.SelectWedding
import com.talrato.splash.ImageSplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SelectWeddingTest {
    private fun selectWedding(): SelectWedding {
        // Index 0 picks the first wedding at login, so the chooser below should open with its
        // first radio button checked.
        loginAs("9876543210", 0)
        val home = dashboard()
        home.menu("Select wedding")
        return next(home, SelectWedding::class.java)
    }

    @Test
    fun switchingFetchesTheOtherWedding() {
        val select = selectWedding()
        assertEquals(listOf(true, false), weddingChoices().map { it.isChecked })
        chooseWedding(1)
        val splash = next(select, ImageSplashActivity::class.java)
        // The session is read only after the splash screen was requested, so by then the switch
        // has stored wedding "2" and that account's email.
        assertEquals("2", SessionManager.getWeddingid(select))
        assertEquals("ravi@example.com", SessionManager.getEmail(select))
        val home = next(splash, DashboardActivity::class.java)
        val list = home.findViewById<android.support.v7.widget.RecyclerView>(R.id.rv_leadresship)
        // Rows appear only after the looper runs, so poll until the first holder binds.
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("See you all at the sangeet.", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_post).text)
    }

    @Test
    fun choosingTheCurrentWeddingSaysAlreadySelected() {
        val select = selectWedding()
        weddingChoices()
        // OK is pressed with the preselected wedding left unchanged.
        latestDialog().view<View>(R.id.ll_button_order_now)!!.performClick()
        assertEquals("Already selected", ShadowToast.getTextOfLatestToast())
        assertTrue(latestDialog()!!.isShowing)
        latestDialog().view<View>(R.id.imageView2)!!.performClick()
        assertTrue(select.isFinishing)
    }

    @Test
    fun aSwitchThatCannotGoOutSaysWhy() {
        val select = selectWedding()
        weddingChoices()
        val manager = select.getSystemService(ConnectivityManager::class.java)
        val network = manager.activeNetworkInfo
        val connectivity = shadowOf(manager)
        // With no active network the choice is refused with a toast and the dialog stays open.
        connectivity.setActiveNetworkInfo(null)
        chooseWedding(1)
        assertEquals("Check your internet connection.", ShadowToast.getTextOfLatestToast())
        assertTrue(latestDialog()!!.isShowing)

        connectivity.setActiveNetworkInfo(network)
        // With the network back but the server process gone, the request itself fails, so the
        // activity finishes with the client's connect error.
        Backend.stop()
        latestDialog().view<View>(R.id.ll_button_order_now)!!.performClick()
        waitFor { select.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to connect"))
    }
}
