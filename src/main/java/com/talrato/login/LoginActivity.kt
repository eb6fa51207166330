/*
 * Runs a phone-number login that ends in downloading a per-user SQLite database and opening the
 * splash screen. The login button validates input and asks for storage permission, and then sends
 * a "login" request through UniversalApiResponse, with this activity as the OnResponse callback.
 * The reply carries an OTP and one or more weddings: several weddings open a chooser dialog, one
 * goes straight to the OTP dialog, and a correct OTP sends a "chk_otp" request. A reply whose
 * message marks a finished login gives a file path that download_url fetches. Across these steps
 * the fields checkid, weddingName, arrayList, usertype and dbURL carry the state.
 */
package com.talrato.login

import android.Manifest
import android.app.Dialog
import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v4.widget.CompoundButtonCompat
import android.support.v7.widget.AppCompatRadioButton
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.androidnetworking.interfaces.DownloadProgressListener
import com.dinuscxj.progressbar.CircleProgressBar
import com.talrato.Dashboard.TermsActivity
import com.talrato.R
import com.talrato.constants.SessionManager
import com.talrato.databaselibrary.DataBaseHelper
import com.talrato.model.WeedingList
import com.talrato.retrofit.OnResponse
import com.talrato.retrofit.UniversalApiResponse
import com.talrato.splash.ImageSplashActivity
import com.talrato.utils.CommonActivity
import com.talrato.utils.InternetChecker
import com.talrato.utils.UtilClass

import java.io.File
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_login.*

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

class LoginActivity : CommonActivity(), OnResponse {
    /**
     * Every server reply for both the "login" and "chk_otp" requests lands here, and the JSON
     * decides the branch: a finished login, a wedding list with an OTP, or an error message shown
     * as a toast.
     */
    override fun onSucces(response: Response<ResponseBody>) {
        hideProgressBAr()
        try {
            val data = response.body()!!.string()
            val jsonObject = JSONObject(data)
            // The message text must match exactly, so any change on the server side to its wording
            // or case sends the reply to the status check below instead of starting the download.
            if (jsonObject.getString("msg") == "Logged in successfully.") {
                dbURL = jsonObject.getString("file_path")
                download_url()
            } else if (jsonObject.getInt("status") == 1) {
                try {
                    val weddings = jsonObject.getJSONArray("weddings")
                    // With more than one wedding the user must pick one, and with exactly one it
                    // is picked automatically; an empty array makes getJSONObject(0) throw, which
                    // falls to the catch below.
                    if (weddings.length() > 1) {
                        arrayList.clear()
                        // The range is 1 through length inclusive, and index - 1 is used, so 3
                        // weddings read positions 0, 1 and 2; list positions later serve as radio
                        // button ids.
                        for (index in 1..weddings.length()) {
                            val weedingList = WeedingList()

                            val wedding = weddings.getJSONObject(index - 1)

                            weedingList.id = wedding.getString("login_id")
                            weedingList.name = wedding.getString("title")
                            arrayList.add(weedingList)
                        }
                        // The OTP from this reply is passed through the chooser dialog to
                        // checkotp, where the user's entry is compared against it.
                        show_Outlet_Dialog(jsonObject.getString("otp"))
                    } else {
                        checkid =  weddings.getJSONObject(0).getString("login_id")
                        weddingName = weddings.getJSONObject(0).getString("title")
                        checkotp(jsonObject.getString("otp"),weddings.getJSONObject(0).getString("login_id"))
                    }
                } catch (e: Exception) {
                     // A reply with status 1 but no usable "weddings" array still gets the OTP
                     // dialog, with an empty login_id.
                     checkotp(jsonObject.getString("otp"),"")
                }
            } else {
                Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Network or API failures reported by UniversalApiResponse end the wait and show the raw error
     * text.
     */
    override fun onError(error: String?) {
        hideProgressBAr()
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
    }

/**
 * Assigned in onCreate and read inside download_url and its listeners, so those must not run
 * before onCreate.
 */
lateinit var context: Context
    private val Tag = "LoginActivity"
     /**
      * 1 means the EO member radio button and 2 means spouse; callIntent turns this into the
      * stored spouse flag.
      */
     var usertype= 1
     var usertype_name = "eo"
     /**
      * login_id of the chosen wedding; an empty string means none is chosen yet, which the
      * chooser's confirm button checks.
      */
     var checkid = ""
    var weddingName = ""
    /**
     * Holds only the most recently built radio button in show_Outlet_Dialog.
     */
    internal var radioButton: AppCompatRadioButton? = null
    /**
     * Filled by onSucces from the "weddings" array and read by show_Outlet_Dialog, where each
     * radio button's id is its index here.
     */
    internal var arrayList = ArrayList<WeedingList>()
    override fun onBackPressed() {
        super.onBackPressed()
        // finishAffinity closes every activity of this task below the login screen as well, so
        // back leaves the app instead of returning to an earlier screen.
        finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        initialize()
    }

    fun initialize() {
        setContentView(R.layout.activity_login)
        mProgressDialog = ProgressDialog(this)
        // Progress dialog settings
        mProgressDialog.setMessage("Please wait while downloading")
        mProgressDialog.setIndeterminate(false)
        mProgressDialog.setMax(100)
        mProgressDialog.setCanceledOnTouchOutside(false)
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)

        setTypeFace()
        tv_forgot.setVisibility(View.GONE)
        tv_forgot.setOnClickListener {
            startActivity(Intent(this@LoginActivity, ForgotPassword::class.java))
        }
        // privacy is passed as an empty string, so the second coloured, clickable span in
        // singleTextView covers zero characters.
        singleTextView(textviewterms, getString(R.string.bychecking), getString(R.string.terms), getString(R.string.of), getString(R.string.app_name), "")
        // Switching member type clears both fields and changes the hint; only the spouse option
        // shows the forgot-password link.
        rg_login.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radioeomember -> {
                    edtTxtPassword.setText(getString(R.string.blank))
                    edtTxtUserName.setText(getString(R.string.blank))
                    edtTxtUserName.setHint("EO Global ID")
                    usertype = 1
                    usertype_name = "eo"
                    tv_forgot.setVisibility(View.GONE)
                }
                R.id.radiospouse -> {
                    edtTxtPassword.setText(getString(R.string.blank))
                    edtTxtUserName.setText(getString(R.string.blank))
                    edtTxtUserName.setHint("Email")
                    usertype = 2
                    usertype_name = "spouse"
                    tv_forgot.setVisibility(View.VISIBLE)
                }
            }
        }
        cb.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                UtilClass.hideSoftKeyboard(this)
            }
        }
        // The checks run in order: network, terms checkbox, empty field, then exact length 10, so
        // "98765" gets "Phone number is not valid". The length is checked on untrimmed text, while
        // the request sends the trimmed value.
        btn_login.setOnClickListener {
            if (InternetChecker.isNetworkAvailable(this)) {
                if (cb.isChecked()==true) {
                    if (edtTxtUserName.getText().toString().equals("")) {
                        edtTxtUserName.setError("Please enter your phone number")
                        edtTxtUserName.requestFocus()
                    } else if (edtTxtUserName.getText().toString().length != 10) {
                        edtTxtUserName.setError("Phone number is not valid")
                        edtTxtUserName.requestFocus()
                    } else {
                        checkMarshmallowPermission()
                    }
                }else{
                    Toast.makeText(this, "Please Accept Terms And Conditions", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun setTypeFace() {
        // The font file is loaded from assets each time, and only the two radio buttons get it.
        val myTypeface = Typeface.createFromAsset(getAssets(), "RobotoSlab-Regular.ttf")
        radiospouse.setTypeface(myTypeface)
        radioeomember.setTypeface(myTypeface)
    }

    fun singleTextView(textView: TextView, first: String, terms: String, of: String, and: String, privacy: String) {
        val span = SpannableStringBuilder()
        span.append(first)
        span.append(terms)
        // After appending, the range length - terms.length to length covers just the terms text;
        // for example, a 12-character first and a 5-character terms give 12 to 17.
        span.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorPrimary)), span.length - terms.length, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(Intent(this@LoginActivity, TermsActivity::class.java))
            }

            override fun updateDrawState(ds: TextPaint) {
                // Turns off the default underline so the link shows only the primary colour.
                ds.isUnderlineText = false
            }
        }, span.length - terms.length, span.length, 0)

        span.append(of)
        span.append(and)
        span.append(".")
        span.append(privacy)
        span.setSpan(ForegroundColorSpan(Color.parseColor("#03ACA7")), span.length - privacy.length, span.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
            }

            override fun updateDrawState(ds: TextPaint) {

            }
        }, span.length - privacy.length, span.length, 0)
        // ClickableSpan reacts to taps only when the TextView has a LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance())
        textView.setText(span, TextView.BufferType.SPANNABLE)
    }

    private fun checkMarshmallowPermission() {
        // On API 23 and above this branch only requests the permissions, and the login request is
        // sent from onRequestPermissionsResult after the user answers. Below 23 it is sent right
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this@LoginActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 1)
        } else {
            // Request body shape: {"method":"login","data":{"phone":...,
            // "device_id":"android","device_token":<FCM token from SessionManager>}}.
            var jsonObject = JSONObject()
            jsonObject.put("method", "login")
            var jsonObject1 = JSONObject()
            jsonObject1.put("phone", edtTxtUserName.getText().toString().trim())
            jsonObject1.put("device_id", "android")
            jsonObject1.put("device_token", SessionManager.getFcm(this))
            jsonObject.put("data", jsonObject1)
            Log.e("datarequest", jsonObject.toString())
            showProgressBAr()
            UniversalApiResponse().apicall(this, this, jsonObject.toString())
            // Permission has already been granted
        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 1 matches the code passed in checkMarshmallowPermission.
        when (requestCode) {
            1 -> {
                // Only the first result, WRITE_EXTERNAL_STORAGE, decides whether login proceeds.
                // An empty result array, which happens when the request is interrupted, does
                // nothing.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("--per", "permission");
                    var jsonObject = JSONObject()
                    jsonObject.put("method", "login")
                    var jsonObject1 = JSONObject()
                    jsonObject1.put("phone", edtTxtUserName.getText().toString().trim())
                    jsonObject1.put("device_id", "android")
                    jsonObject1.put("device_token", SessionManager.getFcm(this))
                    jsonObject.put("data", jsonObject1)
                    Log.e("datarequest", jsonObject.toString())
                    showProgressBAr()
                    UniversalApiResponse().apicall(this, this, jsonObject.toString())
                } else if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Log.e("--per1", "permission denied");
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                }
                return
            }
        }
    }

    internal lateinit var mProgressDialog: ProgressDialog
    private fun show_Outlet_Dialog(otpvalue: String) {
        // The dialog cannot be cancelled with back or by touching outside, so it closes only
        // through btn_ok_radio or a confirmed choice.
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.outlet_layout)
        // Sized against the activity's decor view; for example, a 1080×1920 window gives an
        // 864×1632 dialog.
        dialog.getWindow()!!.setLayout((getWindow().peekDecorView().width * 0.8f).toInt(), (getWindow().peekDecorView().height * 0.85f).toInt())
        var ll_button_order_now = dialog.findViewById(R.id.ll_button_order_now) as LinearLayout
        var BallTrianglePath = dialog.findViewById(R.id.BallTrianglePath) as LinearLayout
        var ll_radio_btn = dialog.findViewById(R.id.ll_radio_btn) as LinearLayout
        var btn_ok_radio = dialog.findViewById(R.id.btn_ok_radio) as ImageView
        val rg_new = RadioGroup(this)
        rg_new.setPadding(12, 12, 12, 12)

        // Dismissing here leaves checkid as it is and sends no OTP request.
        btn_ok_radio.setOnClickListener { dialog.dismiss() }
        var i = 0
        val len = arrayList.size
        while (i < len) {
            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            radioButton = AppCompatRadioButton(this)
            // Using the list index as the view id lets the RadioGroup listener map checkedId
            // straight back to arrayList.
            radioButton!!.id = i
            radioButton!!.text = arrayList.get(i).name
            radioButton!!.setTextColor(resources.getColor(R.color.black))
            radioButton!!.layoutParams = params
            radioButton!!.textSize = 18f
            radioButton!!.typeface = Typeface.SERIF
            radioButton!!.setPadding(15, 15, 15, 15)
            val colors = ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_enabled)),
                    intArrayOf(resources.getColor(R.color.colorPrimary))
            )
            // The tint list has a single enabled state, so the radio circle always uses
            // colorPrimary.
            CompoundButtonCompat.setButtonTintList(radioButton!!, colors)

            rg_new.addView(radioButton)
            i++

        }
        ll_radio_btn.addView(rg_new)
        dialog.show()
        rg_new.setOnCheckedChangeListener { group, checkedId ->
            checkid = arrayList.get(checkedId).id
            weddingName = arrayList.get(checkedId).name
        }
        // The OTP dialog opens only after a wedding has set checkid; otherwise a toast asks for a
        // choice.
        ll_button_order_now.setOnClickListener {
            if (checkid.equals("")){
                Toast.makeText(this, "Please select wedding option", Toast.LENGTH_SHORT).show()
            } else {
                checkotp(otpvalue,checkid)
                dialog.dismiss()
            }
        }

    }
    /**
     * Shows the OTP dialog. The entry is first compared locally with otpvalue from the login
     * reply, and only a match sends "chk_otp" with the phone, weddingid and device token. The
     * reply comes back to onSucces.
     */
    fun checkotp(otpvalue: String, weddingid: String) {
        val builder = MaterialDialog.Builder(this)
                .customView(R.layout.otplayout, true)
                .backgroundColor(Color.parseColor("#ffffff"))
        val dialog = builder.show() //if not use 'builder.show' then use 'builder.build' for show dialog
        val otp = dialog.findViewById(R.id.otp_et) as EditText

        val btn_submit = dialog.findViewById(R.id.btn_submit_otp) as Button
        val cancelbtn = dialog.findViewById(R.id.btn_submit_ok) as TextView
        val title = dialog.findViewById(R.id.titleotp) as TextView
        btn_submit.setOnClickListener(View.OnClickListener {
            if (otp.getText().toString().equals("")) {
                otp.setError(getString(R.string.pleaseenterotperror))
                otp.requestFocus()
            } else if (!otp.getText().toString().equals(otpvalue)) {
                otp.setError(getString(R.string.pleaseenterotp))
                otp.requestFocus()
            } else {
                // The network check happens only after the OTP matches, so a wrong OTP is reported
                // even when offline.
                if (InternetChecker.isNetworkAvailable(this)) {
                    var jsonObject = JSONObject()
                    jsonObject.put("method", "chk_otp")
                    var jsonObject1 = JSONObject()
                    jsonObject1.put("otp", otp.getText().toString())
                    jsonObject1.put("phone", edtTxtUserName.getText())
                    jsonObject1.put("login_id", weddingid)
                    jsonObject1.put("device_token", SessionManager.getFcm(this))
                    jsonObject1.put("device_type", "android")
                    jsonObject.put("data", jsonObject1)
                    showProgressBAr()
                    UniversalApiResponse().apicall(this, this, jsonObject.toString())
                    // The dialog closes as soon as the request is sent, before any reply, so a
                    // failed chk_otp needs a new login to reach the OTP dialog again.
                    dialog.cancel()
                } else {
                    Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_SHORT).show()
                }
            }
        })

        cancelbtn.setOnClickListener { dialog.cancel() }
    }

   /**
    * Set from "file_path" in onSucces right before download_url runs; reading it first would
    * throw.
    */
   lateinit var dbURL : String
    internal fun download_url() {

        // The file is written into the app's own databases directory under the name that the
        // download-error path later deletes with deleteDatabase.
        var fileName = "wedd.db";
        val dirPath = context.applicationInfo.dataDir + "/databases/"
        Log.e("path","" + dirPath)
     var   dialog = ProgressDialog(this, R.style.CustomDialogTheme)
        dialog.setCancelable(false)
        dialog.show()
        dialog.setContentView(R.layout.progress_layout_loading)
        var solid_progress = dialog.findViewById(R.id.solid_progress) as CircleProgressBar
        // The long timeouts apply only to this download client, not to the login API calls.
        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(6000, TimeUnit.SECONDS)
                .writeTimeout(6000, TimeUnit.SECONDS)
                .readTimeout(6000, TimeUnit.SECONDS).build()
        AndroidNetworking.download(dbURL, dirPath, fileName)
                .setTag("downloadTest")
                .setPriority(Priority.HIGH)
                .setOkHttpClient(okHttpClient)
                .build()
                .setDownloadProgressListener(object : DownloadProgressListener {
                    override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {
                        // Multiplying by 100 before dividing keeps whole-percent precision in Long
                        // math; for example, 512000 of 2048000 bytes gives 25.
                        val pp = bytesDownloaded * 100 / totalBytes
                        solid_progress.setProgress(pp.toInt())
                        Log.e("Total download", "$totalBytes - $bytesDownloaded")
                    }
                })
                .startDownload(object : DownloadListener {
                    override fun onDownloadComplete() {
                        dialog.cancel()
                        // The entered phone number is stored as the email first because getMyEmail
                        // looks the user up with it in the downloaded database.
                        SessionManager.setEmail(this@LoginActivity, edtTxtUserName.getText().toString().trim())
                        // The stored user type is always "eo"; the spouse choice is recorded
                        // separately by callIntent through setSpouse.
                        SessionManager.setUserType(this@LoginActivity, "eo")
                        SessionManager.setMarriage(this@LoginActivity, weddingName)
                        SessionManager.setWeddingid(this@LoginActivity, checkid)
                        val cursor = DataBaseHelper.getMyEmail(context, SessionManager.getEmail(context))
                        if (cursor != null) {
                            try {
                                // The activity moves on only when the lookup returns a row, and
                                // then the stored email is replaced by the database's
                                // email_address.
                                if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                                    SessionManager.setEmail(context, cursor.getString(cursor.getColumnIndex("email_address")))
                                    callIntent()
                                }
                            } catch (ex: Exception) {
                                Log.e(Tag, cursor.count.toString())
                                ex.printStackTrace()
                            }
                        }
                    }

                    // On failure the session, notifications and the partly written database are
                    // all cleared. The database helper is closed before the file is deleted and
                    // then fetched again, and the login screen is relaunched so the user starts
                    // over.
                    override fun onError(error: ANError) {
                        Log.e(Tag, ": Download Error: " + error.message)
                        Toast.makeText(this@LoginActivity, "Sorry, some error occured while downloading data.Please Login again", Toast.LENGTH_SHORT).show()
                        SessionManager.clearSession(this@LoginActivity)
                        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        mNotificationManager.cancelAll()
                        DataBaseHelper.getInstance(this@LoginActivity).close()
                        this@LoginActivity.applicationContext.deleteDatabase("wedd.db")
                        DataBaseHelper.getInstance(this@LoginActivity.getApplicationContext())
                        val i = Intent(this@LoginActivity.applicationContext, LoginActivity::class.java)
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(i)
                        this@LoginActivity.finish()
                        return         }

                })
    }


    fun callIntent() {
        // usertype 2, the spouse radio button, stores true; any other value stores false before
        // ImageSplashActivity opens and this screen finishes.
        if (usertype==2){
        SessionManager.setSpouse(this, true)
    }else{
        SessionManager.setSpouse(this, false)
    }
        val intent = Intent(this, ImageSplashActivity::class.java)
        startActivity(intent)
        finish()
    }

    fun isExists(): Boolean {
        // Builds a path under the external storage root and reports only whether that file exists;
        // nothing is read or created.
        val f = File(Environment.getExternalStorageDirectory().toString() + "/Android/data/com.samplevendor" + File.separator + "Samplevendor/" + "eodb.db")
        return f.exists()
    }

    fun removedir() {}

}
