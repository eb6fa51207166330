package com.talrato.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.talrato.Dashboard.DashboardActivity
import com.talrato.R
import com.talrato.utils.CommonActivity

// Where a login ends: the splash image for a moment, then the dashboard.
class ImageSplashActivity : CommonActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(Intent(this, DashboardActivity::class.java))
            finish()
        }, 1500)
    }
}
