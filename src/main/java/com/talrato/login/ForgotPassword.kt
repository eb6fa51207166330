/*
 * Checks the email field, sends it as a forgot_password request, and shows the server's msg as a
 * toast whatever the status is. The progress dialog covers the call, each callback hides it, and
 * the screen stays open in every case.
 */
package com.talrato.login

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.talrato.R
import com.talrato.retrofit.OnResponse
import com.talrato.retrofit.UniversalApiResponse
import com.talrato.utils.CommonActivity
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Response

// A spouse asks for a new password by email; the server's message is shown.
class ForgotPassword : CommonActivity(), OnResponse {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        val email = findViewById<EditText>(R.id.et_email)
        findViewById<Button>(R.id.btn_send).setOnClickListener {
            // An email that is blank after trimming is flagged on the field and no request is
            // made; its format is not checked.
            if (email.text.toString().trim() == "") {
                email.error = "Please enter your email"
                email.requestFocus()
            } else {
                val data = JSONObject().put("email", email.text.toString().trim())
                showProgressBAr()
                UniversalApiResponse().apicall(this, this, JSONObject().put("method", "forgot_password").put("data", data).toString())
            }
        }
    }

    override fun onSucces(response: Response<ResponseBody>) {
        hideProgressBAr()
        try {
            Toast.makeText(this, JSONObject(response.body()!!.string()).getString("msg"), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            // A null body, text that is not JSON, or no msg key ends up here, and nothing is
            // shown.
            e.printStackTrace()
        }
    }

    override fun onError(error: String?) {
        hideProgressBAr()
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
    }
}
