/*
 * Lists every row of the local posts table, newest first with the higher id first on a tie,
 * through CommonAdapter and the timeline's row layout.
 */
package com.talrato.Activity

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.talrato.R
import com.talrato.adapter.CommonAdapter
import com.talrato.databaselibrary.DataBaseHelper
import com.talrato.utils.CommonActivity

// The wedding's posts, listed as on the timeline.
class LeadershipBoard : CommonActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leadership_board)
        // The rows come from one query made when the screen opens, and the adapter reads that same
        // cursor again for each row it binds.
        findViewById<RecyclerView>(R.id.rv_board).adapter =
                CommonAdapter(this, DataBaseHelper.getHomeData(this), R.layout.home_adapter, "home_adapter", null, null, null, 0)
    }
}
