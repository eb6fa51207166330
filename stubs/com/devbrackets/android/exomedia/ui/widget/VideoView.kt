// Stand-in for ExoMedia's VideoView (not served here): hands on to android.widget.VideoView.
package com.devbrackets.android.exomedia.ui.widget

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import com.devbrackets.android.exomedia.listener.OnPreparedListener

class VideoView(context: Context, attrs: AttributeSet?) : android.widget.VideoView(context, attrs) {
    fun setOnPreparedListener(listener: OnPreparedListener) =
            super.setOnPreparedListener(MediaPlayer.OnPreparedListener { listener.onPrepared() })
}
