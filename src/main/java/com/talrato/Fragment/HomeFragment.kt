/*
 * Shows a timeline list whose rows come from a local database cursor, and keeps that database in
 * step with a server through a "sync_updated_data" request sent on resume and on pull-to-refresh.
 * Server replies arrive in onSucces, which writes each returned record into the database and, on a
 * refresh, swaps a fresh cursor into the adapter. Two other paths also reload the cursor:
 * getUpdate, called through the LeaderShipItemUpdate interface, and a broadcast receiver. init,
 * run from onCreateView, must finish before onResume, because the lateinit adapter and refresh
 * layout are first used there.
 */
package com.talrato.Fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.miguelcatalan.materialsearchview.MaterialSearchView
import com.talrato.Activity.LeadershipBoard
import com.talrato.PostUpdate.UpdateStatus
import com.talrato.R
import com.talrato.adapter.CommonAdapter
import com.talrato.constants.SessionManager
import com.talrato.databaselibrary.DataBaseHelper
import com.talrato.login.LoginActivity
import com.talrato.model.BroadCastNotifyUpdate
import com.talrato.model.CreatePostModel
import com.talrato.model.LeaderShipItemUpdate
import com.talrato.retrofit.OnResponse
import com.talrato.retrofit.UniversalApiResponse
import com.talrato.utils.InternetChecker
import com.talrato.utils.UtilClass

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

/**
 * The toolbar views belong to the hosting activity and are handed in through the constructor.
 * onResume dereferences all five with !!, so each must be supplied.
 */
@SuppressLint("ValidFragment")
class HomeFragment(
        var title_toolabar: TextView? = null,
        var search_view_: MaterialSearchView? = null,
        var iv_search_: ImageView? = null,
        var iv_menu_notification_: ImageView? = null,
        var iv_menu_arrow_: ImageView? = null) : Fragment(), OnResponse, LeaderShipItemUpdate {
    lateinit var rvLeadresship: RecyclerView
    lateinit var swipeContainer: SwipeRefreshLayout
    /**
     * commonAdapter is assigned only when building it in init succeeds. On failure the catch below
     * sends the user to login instead.
     */
    lateinit var commonAdapter: CommonAdapter
    lateinit var br: BroadcastReceiver
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.home_fragment_layout, container, false)
        init(view)
        return view
    }

    fun init(view: View) {

        rvLeadresship = view.findViewById(R.id.rv_leadresship) as RecyclerView
        val btnCreatePost = view.findViewById(R.id.btn_create_update) as ImageView
        val btnTimeline = view.findViewById<ImageView>(R.id.btn_timeline)
        swipeContainer = view.findViewById(R.id.swipeContainer)
        btnTimeline.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                startActivity(Intent(activity, LeadershipBoard::class.java))
            }
        })
        btnCreatePost.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                startActivity(Intent(activity, UpdateStatus::class.java))
                // This fragment is stored as the LeaderShipItemUpdate of a CreatePostModel and
                // registered through CreatePostModel.setCreatePostModel. Code that reads that
                // model can then call getUpdate here.
                val createPostModel = CreatePostModel()
                createPostModel.leaderShipItemUpdate = this@HomeFragment
                CreatePostModel.setCreatePostModel(createPostModel)
            }

        })
        try {
            commonAdapter = CommonAdapter(activity, DataBaseHelper.getHomeData(activity), R.layout.home_adapter, "home_adapter", this, null, this, 0)
            rvLeadresship.adapter = commonAdapter
        } catch (e: Exception) {
            Toast.makeText(activity, "Server Error", Toast.LENGTH_SHORT).show()
            SessionManager.clearSession(activity)
            var intent = Intent(activity, LoginActivity::class.java);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            activity!!.finish()
        }
        // The root view must be focusable and hold focus, or the key listener below never receives
        // the back key.
        view.isFocusableInTouchMode = true
        view.requestFocus()
        // Back sends the user to the launcher and closes the activity
        view.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View, keyCode: Int, keyevent: KeyEvent): Boolean {
                // Both key-down and key-up are delivered, so filtering on ACTION_UP handles one
                // back press only once.
                if (keyevent.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        val startMain = Intent(Intent.ACTION_MAIN)
                        startMain.addCategory(Intent.CATEGORY_HOME)
                        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(startMain)
                        activity!!.finish()
                        return true
                    }
                }
                return false
            }
        })
        swipeContainer.setOnRefreshListener {
            // The request is built only while the spinner is showing, which is the state a swipe
            // gesture leaves it in.
            if (swipeContainer.isRefreshing) {
                val headerJSON = JSONObject()
                headerJSON.put("method", "sync_updated_data")
                val dataJson = JSONObject()
                dataJson.put("email", SessionManager.getEmail(activity))
                dataJson.put("login_id", SessionManager.getWeddingid(activity))
                dataJson.put("user_type", SessionManager.getUserType(activity))
                dataJson.put("offline_datetime", UtilClass.getLastModifyDate(activity))
                headerJSON.put("data", dataJson)
                Log.e("datarequest", headerJSON.toString())
                // Inside this lambda, this is the fragment, so the reply comes back to onSucces or
                // onError.
                UniversalApiResponse().apicall(activity, this, headerJSON.toString())
            }
        }
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
        val broadCastNotifyUpdate = BroadCastNotifyUpdate()
        broadCastNotifyUpdate.leaderShipItemUpdate = this
        broadCastNotifyUpdate.createPostModel = broadCastNotifyUpdate
        // Reloads the timeline from the local database when a post is published
        br = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                try {
                    // Exceptions are swallowed here, so a failed reload leaves the adapter on its
                    // previous cursor.
                    val cursor = DataBaseHelper.getHomeData(activity)
                    cursor.moveToFirst()
                    commonAdapter.changeCursor(cursor)
                    commonAdapter.updateNotifyData()
                } catch (e: Exception) {

                }


            }
        }
        // The receiver is registered on the application context and listens for the
        // "start.fragment.action.post" action until the view is destroyed.
        activity!!.applicationContext.registerReceiver(br, IntentFilter("start.fragment.action.post"))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the registration at the end of init. Each created view registers the
        // receiver once, and destroying the view removes it.
        activity!!.applicationContext.unregisterReceiver(br)
    }

    /**
     * A position of -1 refreshes the whole list; any other value refreshes only that row. If the
     * cursor is empty, moveToFirst returns false and getString throws. The catch then skips
     * changeCursor, so the old data stays.
     */
    override fun getUpdate(position: Int) {
        try {
            val cursor = DataBaseHelper.getHomeData(activity)
            cursor.moveToFirst()
            Log.e("count", cursor.getString(cursor.getColumnIndex("total_comments")))
            commonAdapter.changeCursor(cursor)
            if (position != -1)
                commonAdapter.updateNotify(position) else {
                commonAdapter.updateNotifyData()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * The body is parsed only when status is "1". Each element of the Data array passes its
     * record, table and action strings to storeData, in array order; three elements mean three
     * calls. A parse error part way keeps the rows already stored.
     */
    override fun onSucces(response: Response<ResponseBody>) {
        try {
            val jsonObject = JSONObject(response.body().string())
            val status = jsonObject.getString("status")
            if (status == "1") {
                val jArrayData = jsonObject.getJSONArray("Data")
                if (jArrayData.length() > 0) {
                    // 0..length-1 is inclusive, so it covers every index from 0 to length-1.
                    for (i in 0..jArrayData.length() - 1) {
                        val data = jArrayData.getJSONObject(i);
                        DataBaseHelper.storeData(activity, data.getString("record"), data.getString("table"), data.getString("action"))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Only a swipe refresh leaves isRefreshing true. A sync started from onResume stores its
        // data, but the list does not reload here. Those rows show at the next cursor reload.
        if (swipeContainer.isRefreshing) {
            swipeContainer.isRefreshing = false
            commonAdapter.changeCursor(DataBaseHelper.getHomeData(activity))
            commonAdapter.notifyDataSetChanged()
        }
    }

    /**
     * A failed request only stops the spinner. The list keeps its current cursor.
     */
    override fun onError(error: String) {
        if (swipeContainer.isRefreshing) {
            swipeContainer.isRefreshing = false
        }
    }

    /**
     * The toolbar is reset to the timeline state each time the fragment resumes. Hiding the search
     * view and icon also undoes changes other screens may have made.
     */
    override fun onResume() {
        super.onResume()
        title_toolabar!!.visibility = View.VISIBLE
        search_view_!!.visibility = View.GONE
        iv_search_!!.visibility = View.GONE
        iv_menu_notification_!!.visibility = View.VISIBLE
        iv_menu_arrow_!!.visibility = View.VISIBLE

        title_toolabar!!.text = activity!!.getString(R.string.rietimeline)

        // The server sync runs only when a network is available. The adapter reload below always
        // runs from the local database, so offline users still see stored rows.
        if (InternetChecker.isNetworkAvailable(activity!!)) {

            val headerJSON1 = JSONObject()
            headerJSON1.put("method", "sync_updated_data")
            val dataJson = JSONObject()
            dataJson.put("email", SessionManager.getEmail(activity))
            dataJson.put("user_type", SessionManager.getUserType(activity))
            dataJson.put("login_id", SessionManager.getWeddingid(activity))
            dataJson.put("offline_datetime", UtilClass.getLastModifyDate(activity))

            headerJSON1.put("data", dataJson)

            Log.e("datarequest", headerJSON1.toString())
            UniversalApiResponse().apicall(activity, this, headerJSON1.toString())
        }
        commonAdapter.changeCursor(DataBaseHelper.getHomeData(activity))
        commonAdapter.updateNotifyData()
    }
}
