/*
 * Plays the video whose URI string comes in the "video" intent extra in an ExoMedia VideoView. The
 * activity registers itself as the prepared listener before setting the URI, so playback starts in
 * onPrepared once the player is ready, not in onCreate.
 */
package com.talrato.Activity

import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.devbrackets.android.exomedia.listener.OnPreparedListener
import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.talrato.R

class VideoPreviewActivity : AppCompatActivity(), OnPreparedListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_activity)
        val video = intent.getStringExtra("video")
        findViewById<VideoView>(R.id.video_view).setOnPreparedListener(this)
        findViewById<VideoView>(R.id.video_view).setVideoURI(Uri.parse(video))
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onPrepared() {
        findViewById<VideoView>(R.id.video_view).start();
    }
}
