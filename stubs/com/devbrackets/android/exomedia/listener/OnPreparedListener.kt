// Stand-in for ExoMedia's prepared listener (not served here).
package com.devbrackets.android.exomedia.listener

interface OnPreparedListener {
    fun onPrepared()
}
