package com.talrato

import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.talrato.Activity.LeadershipBoard
import com.talrato.Activity.VideoPreviewActivity
import com.talrato.Dashboard.DashboardActivity
import com.talrato.PostUpdate.UpdateStatus
import com.talrato.databaselibrary.DataBaseHelper
import com.talrato.login.LoginActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class TimelineTest {
    /**
     * A RecyclerView binds holders only for rows that are laid out, so scroll first and then let
     * layout run until the holder exists.
     */
    private fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        waitFor { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun RecyclerView.postText(position: Int) = row(position).findViewById<TextView>(R.id.tv_post).text.toString()

    private fun timeline(): Pair<DashboardActivity, RecyclerView> {
        loginAs("9876543210", 0)
        val home = dashboard()
        return home to home.findViewById(R.id.rv_leadresship)
    }

    @Test
    fun pullToRefreshShowsAPostFromElsewhereAndBackLeaves() {
        val (home, list) = timeline()
        // At least two posts must be loaded before counting, so the later +1 is measured from a
        // filled list.
        waitFor { list.adapter!!.itemCount >= 2 }
        val before = list.adapter!!.itemCount
        // The post is created through the backend rather than the app, so only a refresh can bring
        // it into the list.
        backendCall("create_post", JSONObject().put("email", "asha@example.com").put("login_id", "1").put("post", "Sent from Asha's phone"))

        val swipe = home.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        // The refresh listener is private, so it is read from field mListener by reflection and
        // called as a swipe would call it. The spinner is turned on first, so its turning off
        // marks the end of the refresh.
        swipe.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { !swipe.isRefreshing }
        assertEquals(before + 1, list.adapter!!.itemCount)
        assertEquals("Sent from Asha's phone", list.postText(0))

        // Back is sent to the list's grandparent view. The dashboard must then start the home
        // screen and finish.
        list.parent.parent.let { (it as View).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)) }
        assertTrue(shadowOf(home).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(home.isFinishing)
    }

    @Test
    fun publishedPostTopsTheTimeline() {
        val (home, list) = timeline()
        home.findViewById<View>(R.id.btn_create_update).performClick()
        val post = next(home, UpdateStatus::class.java)
        val text = post.findViewById<EditText>(R.id.et_post)
        // An empty post is rejected with an error on the field.
        post.findViewById<View>(R.id.btn_post).performClick()
        assertEquals("Please write something", text.error)
        text.setText("Our first dance")
        post.findViewById<View>(R.id.btn_post).performClick()
        waitFor { post.isFinishing }
        // The new post must top the dashboard list once the posting screen finishes, with no
        // manual refresh.
        assertEquals("Our first dance", list.postText(0))

        // Leaving the timeline and coming back must not register the post receiver twice, so
        // exactly one receiver listens for start.fragment.action.post.
        home.menu("Wishlist")
        home.menu("Timeline")
        val receivers = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
        assertEquals(1, receivers.count { it.intentFilter.hasAction("start.fragment.action.post") })
    }

    @Test
    fun leadershipBoardListsTheSamePosts() {
        val (home, list) = timeline()
        home.findViewById<View>(R.id.btn_timeline).performClick()
        val board = next(home, LeadershipBoard::class.java).findViewById<RecyclerView>(R.id.rv_board)
        assertEquals(list.adapter!!.itemCount, board.adapter!!.itemCount)
        assertEquals(list.postText(0), board.postText(0))
    }

    @Test
    fun videoOfAPostPlaysOncePrepared() {
        val (home, list) = timeline()
        // Counts database rows until the first one with a non-empty video column. For example, if
        // row 0 has no video and row 1 has one, position ends at 1. This relies on the list
        // showing posts in database order.
        val posts = DataBaseHelper.getHomeData(home)
        var position = 0
        while (posts.moveToNext() && posts.getString(posts.getColumnIndex("video")).isEmpty()) position++
        list.row(position).findViewById<View>(R.id.tv_play).performClick()
        val preview = next(home, VideoPreviewActivity::class.java)
        val video = shadowOf(preview.findViewById<android.widget.VideoView>(R.id.video_view))
        assertEquals("http://127.0.0.1:8765/media/clip.mp4", video.videoURIString)
        // The shadow never prepares the video, so the prepared listener is called by hand with no
        // player.
        video.onPreparedListener.onPrepared(null)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
    }

    @Test
    fun storeDataInsertsReplacesAndDeletesById() {
        val context = RuntimeEnvironment.getApplication()
        // The table is created by hand with only the columns used, so storeData can be checked
        // without a login.
        DataBaseHelper.getInstance(context).writableDatabase.execSQL("CREATE TABLE posts (id INTEGER PRIMARY KEY, post TEXT, created_at TEXT)")
        DataBaseHelper.storeData(context, """{"id": 7, "post": "first", "created_at": "2021-01-01 00:00:00"}""", "posts", "insert")
        DataBaseHelper.storeData(context, """{"id": 8, "post": "other", "created_at": "2020-01-01 00:00:00"}""", "posts", "insert")
        // Updating id 7 replaces its text, and delete needs only the id. Row 8 therefore goes,
        // leaving one row, "edited".
        DataBaseHelper.storeData(context, """{"id": 7, "post": "edited", "created_at": "2021-01-01 00:00:00"}""", "posts", "update")
        DataBaseHelper.storeData(context, """{"id": 8}""", "posts", "delete")
        val rows = DataBaseHelper.getHomeData(context)
        assertEquals(1, rows.count)
        rows.moveToFirst()
        assertEquals("edited", rows.getString(rows.getColumnIndex("post")))
    }

    @Test
    fun timelineWithoutPostsTableReturnsToLogin() {
        // Android resumes no activity that finished while starting, so this one is only started.
        val home = Robolectric.buildActivity(DashboardActivity::class.java).create().start().get()
        // With no posts table, creating the dashboard shows "Server Error", finishes it and sends
        // the user back to LoginActivity.
        assertTrue(home.isFinishing)
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
