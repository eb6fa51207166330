/*
 * Shows a sponsor's profile from a SponsorsModel passed in the launching intent under "model": its
 * company name, url, HTML description and an optional logo. The toolbar's navigation icon becomes
 * a back arrow that finishes the activity. The model field must be set before any view is filled,
 * since every view reads from it.
 */
package com.talrato.Activity

import android.os.Bundle
import android.util.Log
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.talrato.R
import com.talrato.font.TextViewRegular
import com.talrato.model.SponsorsModel
import com.talrato.utils.CommonActivity
import com.talrato.utils.UtilClass

class Sponsor_Activity : CommonActivity() {
    lateinit var sponsorsModel: SponsorsModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sponsor)

        // The cast throws if the "model" extra is missing or is not a SponsorsModel, so the screen
        // cannot open without one.
        sponsorsModel = intent.getSerializableExtra("model") as SponsorsModel
        Log.e("tag", sponsorsModel.description)
        val title = findViewById<TextViewRegular>(R.id.tv_title_toolbar)
        title.setText("Sponsor Profile")

        findViewById<ImageView>(R.id.nav_open_img).setImageResource(R.drawable.abc_ic_ab_back_material)
        findViewById<ImageView>(R.id.nav_open_img).setOnClickListener {
            finish()
        }

        val name = findViewById<TextViewRegular>(R.id.tv_user_name)
        name.setText(sponsorsModel.company_name)

        val desig = findViewById<TextViewRegular>(R.id.tv_designation)
        desig.setText(sponsorsModel.url)

        val desc = findViewById<TextViewRegular>(R.id.tv_description)
        // The description is passed through UtilClass.fromHtml, so markup in it is converted
        // before display rather than shown as raw tags.
        desc.setText(UtilClass.fromHtml(sponsorsModel.description))


        // Any exception while loading the logo is caught and dropped, so the text fields still
        // show and the image view keeps its layout default.
        try {
            if (sponsorsModel.getLogo() != null) {

                // load the logo only when it is not blank
                if (sponsorsModel.getLogo().trim({ it <= ' ' }) != "") {
                    // Glide caches on disk with DiskCacheStrategy.ALL and skips the fade-in
                    // animation through dontAnimate.
                    Glide.with(this)
                            .load(sponsorsModel.getLogo())
                            .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().centerCrop().dontTransform())
                            .into(findViewById<ImageView>(R.id.iv_user_image))
                }
            }
        } catch (e: Exception) {

        }


    }
}
