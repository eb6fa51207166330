/*
 * Shows one fragment at a time in the container under a shared toolbar and switches between them
 * from a popup menu. The toolbar's title, search view and three icons are looked up once in
 * onCreate and handed to each fragment the menu builds, so every fragment works on the same views.
 * The timeline is shown first. The sponsors entry opens a dialog filled from the local sponsors
 * table rather than a fragment, and choosing a wedding starts another screen on top of this one.
 */
package com.talrato.Dashboard

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import com.miguelcatalan.materialsearchview.MaterialSearchView
import com.talrato.Activity.Sponsor_Activity
import com.talrato.Fragment.HomeFragment
import com.talrato.Fragment.TermsFragment
import com.talrato.Fragment.WishlistFragment
import com.talrato.R
import com.talrato.databaselibrary.DataBaseHelper
import com.talrato.login.SelectWedding
import com.talrato.model.SponsorsModel
import com.talrato.utils.CommonActivity

// The screen after a login: the toolbar, and below it the timeline or the fragment chosen from the menu.
class DashboardActivity : CommonActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        val title = findViewById<TextView>(R.id.tv_title_toolbar)
        val searchView = findViewById<MaterialSearchView>(R.id.search_view)
        val search = findViewById<ImageView>(R.id.iv_search)
        val notification = findViewById<ImageView>(R.id.iv_menu_notification)
        val arrow = findViewById<ImageView>(R.id.iv_menu_arrow)
        // This runs on every create, a recreation included, and replaces whatever the container
        // held.
        show(HomeFragment(title, searchView, search, notification, arrow))
        findViewById<View>(R.id.nav_open_img).setOnClickListener { view ->
            val menu = PopupMenu(this, view)
            // The entries are matched by title in the when below, so a renamed entry needs the
            // same change there.
            for (entry in arrayOf("Timeline", "Wishlist", "Sponsors", "Terms", "Select wedding")) menu.menu.add(entry)
            menu.setOnMenuItemClickListener { item ->
                when (item.title) {
                    "Timeline" -> show(HomeFragment(title, searchView, search, notification, arrow))
                    "Wishlist" -> show(WishlistFragment(title, searchView, search, notification, arrow))
                    "Sponsors" -> showSponsors()
                    "Terms" -> show(TermsFragment(title, searchView, search, notification, arrow))
                    "Select wedding" -> startActivity(Intent(this, SelectWedding::class.java))
                }
                // Returning true marks the click as handled; a title with no branch does nothing.
                true
            }
            menu.show()
        }
    }

    private fun show(fragment: Fragment) {
        // No back-stack entry is added, so the back key leaves the dashboard instead of returning
        // to the previous fragment.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    private fun showSponsors() {
        val sponsors = ArrayList<SponsorsModel>()
        // The false asks for no DISTINCT, so every sponsors row comes back. The cursor is walked
        // once and closed before the dialog is built, and the dialog then works only from the
        // copied models.
        val cursor = DataBaseHelper.getlocal(this, "sponsors", false)
        while (cursor.moveToNext()) {
            val model = SponsorsModel()
            model.company_name = cursor.getString(cursor.getColumnIndexOrThrow("company_name"))
            model.url = cursor.getString(cursor.getColumnIndexOrThrow("url"))
            model.description = cursor.getString(cursor.getColumnIndexOrThrow("description"))
            model.setLogo(cursor.getString(cursor.getColumnIndexOrThrow("logo")))
            sponsors.add(model)
        }
        cursor.close()
        // The names are mapped in list order, so the dialog's which is also the index into
        // sponsors. The chosen model goes to Sponsor_Activity as a Serializable extra under model.
        AlertDialog.Builder(this)
                .setTitle("Sponsors")
                .setItems(sponsors.map { it.company_name }.toTypedArray()) { _, which ->
                    startActivity(Intent(this, Sponsor_Activity::class.java).putExtra("model", sponsors[which]))
                }
                .show()
    }
}
