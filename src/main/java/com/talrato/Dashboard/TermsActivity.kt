/*
 * Reuses the dashboard layout and its TermsFragment, but turns the menu button into a back arrow
 * labelled Back that finishes this screen; no popup menu is attached here.
 */
package com.talrato.Dashboard

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.talrato.Fragment.TermsFragment
import com.talrato.R
import com.talrato.utils.CommonActivity

// The terms, opened from the login screen, with the app's toolbar and a back button.
class TermsActivity : CommonActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        val back = findViewById<ImageView>(R.id.nav_open_img)
        back.setImageResource(R.drawable.abc_ic_ab_back_material)
        back.setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_nav_word).text = "Back"
        // The fragment gets the same five toolbar views the dashboard passes, looked up inline.
        supportFragmentManager.beginTransaction().replace(R.id.container, TermsFragment(
                findViewById(R.id.tv_title_toolbar), findViewById(R.id.search_view), findViewById(R.id.iv_search),
                findViewById(R.id.iv_menu_notification), findViewById(R.id.iv_menu_arrow))).commit()
    }
}
