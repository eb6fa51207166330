/*
 * Binds cursor rows to a RecyclerView. The item count is the cursor's row count, and each bind
 * moves the cursor to its position before reading columns by name. Only the home_adapter type
 * fills in the views; any other type leaves the inflated layout as it is.
 */
package com.talrato.adapter

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talrato.Activity.VideoPreviewActivity
import com.talrato.R
import com.talrato.model.LeaderShipItemUpdate

// The rows of a cursor in a RecyclerView, drawn with layoutId as the type says.
class CommonAdapter(val activity: Activity?, var cursor: Cursor, val layoutId: Int, val type: String,
                    fragment: Fragment?, listener: Any?, leaderShipItemUpdate: LeaderShipItemUpdate?, selected: Int)
    : RecyclerView.Adapter<CommonAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun changeCursor(cursor: Cursor) {
        /**
         * The old cursor is closed only when a different one arrives, so passing the same cursor
         * keeps it open. Nothing is redrawn here, so updateNotifyData has to follow.
         */
        if (this.cursor !== cursor) this.cursor.close()
        this.cursor = cursor
    }

    fun updateNotifyData() = notifyDataSetChanged()

    fun updateNotify(position: Int) = notifyItemChanged(position)

    override fun getItemCount() = cursor.count

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Every read below depends on this move, because one cursor is shared by all rows.
        cursor.moveToPosition(position)
        if (type == "home_adapter") bindPost(holder.itemView)
    }

    /**
     * A null value becomes an empty string, so the blank checks below treat null and empty alike;
     * an unknown column name throws.
     */
    private fun text(column: String) = cursor.getString(cursor.getColumnIndexOrThrow(column)) ?: ""

    private fun bindPost(view: View) {
        view.findViewById<TextView>(R.id.tv_name).text = text("name")
        view.findViewById<TextView>(R.id.tv_post).text = text("post")
        view.findViewById<TextView>(R.id.tv_comments).text = "${text("total_comments")} comments"
        val image = text("image")
        val imageView = view.findViewById<ImageView>(R.id.iv_post)
        // Recycled views keep their old visibility, so it is set in both cases on every bind.
        imageView.visibility = if (image.isBlank()) View.GONE else View.VISIBLE
        if (image.isNotBlank()) Glide.with(view).load(image).into(imageView)
        val video = text("video")
        val play = view.findViewById<TextView>(R.id.tv_play)
        play.visibility = if (video.isBlank()) View.GONE else View.VISIBLE
        play.setOnClickListener { activity?.startActivity(Intent(activity, VideoPreviewActivity::class.java).putExtra("video", video)) }
    }
}
