/*
 * Sends the typed text to the server as a create_post request and waits for the answer in onSucces
 * or onError. When the status is 1, each returned row is written to the local database, the
 * timeline held in CreatePostModel is asked to redraw, a broadcast with the post action goes out,
 * and the screen closes. Any other status shows the server's message and leaves the screen open.
 */
package com.talrato.PostUpdate

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.talrato.R
import com.talrato.constants.SessionManager
import com.talrato.databaselibrary.DataBaseHelper
import com.talrato.model.CreatePostModel
import com.talrato.retrofit.OnResponse
import com.talrato.retrofit.UniversalApiResponse
import com.talrato.utils.CommonActivity
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

// Publishes a post: the returned row is stored, and the timeline that opened this screen is told.
class UpdateStatus : CommonActivity(), OnResponse {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_status)
        val post = findViewById<EditText>(R.id.et_post)
        findViewById<Button>(R.id.btn_post).setOnClickListener {
            // Text that is empty after trimming gets an error on the field, and no request is
            // sent.
            if (post.text.toString().trim() == "") {
                post.error = "Please write something"
                post.requestFocus()
            } else {
                val data = JSONObject()
                data.put("email", SessionManager.getEmail(this))
                // login_id carries the wedding id kept in the session.
                data.put("login_id", SessionManager.getWeddingid(this))
                data.put("post", post.text.toString().trim())
                showProgressBAr()
                // The progress dialog stays up until one of the two callbacks hides it.
                UniversalApiResponse().apicall(this, this, JSONObject().put("method", "create_post").put("data", data).toString())
            }
        }
    }

    override fun onSucces(response: Response<ResponseBody>) {
        hideProgressBAr()
        try {
            val json = JSONObject(response.body()!!.string())
            Toast.makeText(this, json.getString("msg"), Toast.LENGTH_SHORT).show()
            if (json.getString("status") == "1") {
                val rows = json.getJSONArray("Data")
                for (i in 0 until rows.length()) {
                    val row = rows.getJSONObject(i)
                    DataBaseHelper.storeData(this, row.getString("record"), row.getString("table"), row.getString("action"))
                }
                // -1 asks for the whole list to be redrawn; the ?. calls skip this when no model
                // or listener is set.
                CreatePostModel.getCreatePostModel()?.leaderShipItemUpdate?.getUpdate(-1)
                sendBroadcast(Intent("start.fragment.action.post"))
                finish()
            }
        } catch (e: Exception) {
            // A null body, text that is not JSON, or a missing key ends up here after the dialog
            // is hidden, and the screen stays open.
            e.printStackTrace()
        }
    }

    override fun onError(error: String?) {
        hideProgressBAr()
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
    }
}
