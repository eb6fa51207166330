/*
 * Lets a signed-in user switch to another wedding and then replaces the local database with that
 * wedding's data. Rows from the local "weddings" table fill arrayList, which becomes a radio list
 * in a dialog that cannot be cancelled. The radio listener writes checkid and weddingName, and
 * confirming sends a "chk_otp" request through UniversalApiResponse. The result comes back in
 * onSucces or onError. On the expected success message, onSucces stores the returned file path in
 * dbURL, download_url replaces "wedd.db" with the downloaded copy, and onDownloadComplete saves
 * the selection before callIntent opens ImageSplashActivity.
 */
package com.talrato.login

import android.app.Dialog
import android.app.NotificationManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.CompoundButtonCompat
import android.support.v7.widget.AppCompatRadioButton
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.DownloadListener
import com.androidnetworking.interfaces.DownloadProgressListener
import com.dinuscxj.progressbar.CircleProgressBar
import com.talrato.R
import com.talrato.constants.SessionManager
import com.talrato.databaselibrary.DataBaseHelper
import com.talrato.font.TextViewRegular
import com.talrato.model.WeedingList
import com.talrato.retrofit.OnResponse
import com.talrato.retrofit.ServiceGenerator
import com.talrato.retrofit.UniversalApiResponse
import com.talrato.splash.ImageSplashActivity
import com.talrato.utils.CommonActivity
import com.talrato.utils.InternetChecker

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

/**
 * Implements OnResponse so that UniversalApiResponse can report the "chk_otp" result back through
 * onSucces or onError.
 */
class SelectWedding : CommonActivity(), OnResponse {
    /**
     * Reassigned for each option in the dialog loop, so after the loop it refers only to the last
     * button created.
     */
    internal var radioButton: AppCompatRadioButton? = null
    lateinit var context: Context


    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
    /**
     * Set up in initialize as a horizontal bar from 0 to 100 that cannot be dismissed by touching
     * outside it; the download itself shows its own circular dialog.
     */
    internal lateinit var mProgressDialog : ProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be assigned before initialize runs, because initialize and the download callbacks
        // read context.
        context=this
        initialize()
    }

    private val Tag = "SelectWedding"
    fun initialize() {
        setContentView(R.layout.activity_login)
        // Starts as the stored wedding id, so confirming without changing the choice hits the
        // "Already selected" branch. An empty stored id gives the "Please select" toast instead.
        checkid = SessionManager.getWeddingid(this)
        mProgressDialog = ProgressDialog(context)
        mProgressDialog.setMessage("Please wait while downloading")
        mProgressDialog.setIndeterminate(false)
        mProgressDialog.setMax(100)
        mProgressDialog.setCanceledOnTouchOutside(false)
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        // The login layout is reused as a backdrop: the forgot link and the login form are hidden
        // so that only the dialog is visible.
        val tv_forgot = findViewById<TextViewRegular>(R.id.tv_forgot)
        tv_forgot.setVisibility(View.GONE)
        val ll_main = findViewById<LinearLayout>(R.id.ll_main)
        ll_main.setVisibility(View.INVISIBLE)
        setTypeFace()
        val cursor = DataBaseHelper.getlocal(
            this,
            "weddings",
            true
        )
        cursor.moveToFirst()
        // Clearing first keeps a second call from adding every wedding twice.
        arrayList.clear()
        // Runs once per row, starting from the first row and moving forward each time; with zero
        // rows the body never runs and the dialog shows no options.
        for (index in 1..cursor.count) {
            val weedingList = WeedingList()
            weedingList.id=cursor.getString(cursor.getColumnIndex("id"))
            weedingList.name=cursor.getString(cursor.getColumnIndex("title"))
            arrayList.add(weedingList)
            cursor.moveToNext()
        }
        // The dialog takes its size from the decor view's measured width and height, which
        // are only known after layout. That is why it is shown after a delay rather than directly
        // from onCreate.
        Handler().postDelayed({ show_Outlet_Dialog("") }, 200)
    }

    /**
     * Position i in this list matches radio button id i, which the checked-change listener relies
     * on.
     */
    internal var arrayList = ArrayList<WeedingList>()
    var checkid = ""
    var weddingName = ""
    /**
     * Only callIntent reads this: a value of 2 stores the user as a spouse, and any other value,
     * including this initial 1, stores false.
     */
    var usertype=1
    fun setTypeFace() {
        val myTypeface: Typeface =
            Typeface.createFromAsset(getAssets(), "RobotoSlab-Regular.ttf")
        val radiospouse = findViewById<RadioButton>(R.id.radiospouse)
        radiospouse.setTypeface(myTypeface)
        val radioeomember = findViewById<RadioButton>(R.id.radioeomember)
        radioeomember.setTypeface(myTypeface)
    }

    /**
     * otpvalue is passed straight through to checkotp; initialize calls this method with an empty
     * string.
     */
    private fun show_Outlet_Dialog(otpvalue: String) {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.outlet_layout)
        // Scales the dialog from the decor view, for example 1080×1920 gives 864×1632, using 80%
        // of the width and 85% of the height.
        dialog.getWindow()!!
            .setLayout(
                (window.peekDecorView().getWidth() * 0.8f).toInt(),
                (window.peekDecorView()
                    .getHeight() * 0.85f).toInt()
            )
        val imageView = dialog.findViewById(R.id.imageView2) as ImageView
        val ll_button_order_now = dialog.findViewById(R.id.ll_button_order_now) as LinearLayout
        val progressbar_layout = dialog.findViewById(R.id.BallTrianglePath) as LinearLayout
        val ll_radio_btn = dialog.findViewById(R.id.ll_radio_btn) as LinearLayout
        // The group is built in code because the number of options depends on how many rows were
        // loaded.
        val rg = RadioGroup(this)
        rg.setPadding(12, 12, 12, 12)
        val len = arrayList.size
            // The close image ends the whole activity, not just the dialog.
            imageView.setOnClickListener { finish() }

            var i = 0
            while (i < len) {
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )

                radioButton = AppCompatRadioButton(this)
                // Using the list index as the view id lets the listener map checkedId back to
                // arrayList, so the third button (id 2) selects arrayList[2].
                radioButton!!.setId(i)
                radioButton!!.setText(arrayList[i].name)

                radioButton!!.setTextColor(resources.getColor(R.color.black))
                radioButton!!.layoutParams = params
                radioButton!!.setTextSize(18f)
                radioButton!!.typeface = Typeface.SERIF
                radioButton!!.setPadding(15, 15, 15, 15)

                val colorStateList = ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_enabled)),
                    intArrayOf(resources.getColor(R.color.colorPrimary))
                )
                CompoundButtonCompat.setButtonTintList(
                    radioButton!!,
                    colorStateList
                )//set the color tint list
                rg.addView(radioButton)
                // Pre-checks the currently stored wedding; the listener is not attached yet, so
                // this leaves checkid at its stored value and weddingName empty.
                if (arrayList[i].id == SessionManager.getWeddingid(this)) {
                    radioButton!!.isChecked = true
                }
                i++
            }
            ll_radio_btn.addView(rg)
            dialog.show()
            // Records the choice that onDownloadComplete later saves as the wedding id and
            // marriage name.
            rg.setOnCheckedChangeListener { group, checkedId ->
                checkid = arrayList[checkedId].id
                weddingName=arrayList[checkedId].name
            }

            ll_button_order_now.setOnClickListener(View.OnClickListener {
                if (checkid == "") {
                    Toast.makeText(this, "Please select wedding option", Toast.LENGTH_SHORT)
                        .show()
                    return@OnClickListener
                } else {
                    // Re-selecting the current wedding sends no request and leaves the dialog
                    // open.
                    if (checkid == SessionManager.getWeddingid(this)) {
                        Toast.makeText(this, "Already selected", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                    checkotp(otpvalue, checkid)
                    // Offline, checkotp only shows a toast, so the dialog stays open and the user
                    // can try again.
                    if (InternetChecker.isNetworkAvailable(this)) dialog.dismiss()
                    }
                }
            })

    }


    /**
     * Sends {"method":"chk_otp","data":{phone, login_id, device_token, device_type}}; the phone
     * field is filled from the stored email and login_id carries the chosen wedding id.
     */
    fun checkotp(otpvalue: String, weddingid: String) {
        if (InternetChecker.isNetworkAvailable(this)) {
            val request = JSONObject()
            request.put("method", "chk_otp")
            val data = JSONObject()
            data.put("phone", SessionManager.getEmail(this))
            data.put("login_id", weddingid)
            data.put("device_token", SessionManager.getFcm(this))
            data.put("device_type", "android")
            request.put("data", data)
            Log.e("requestData", request.toString())
            // The progress indicator shown here is hidden again in onSucces or onError.
            showProgressBAr()
            UniversalApiResponse().apicall(this, this, request.toString())
        } else {
            Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Success is decided by an exact string match on "msg"; any other text counts as a refusal.
     */
    override fun onSucces(response: Response<ResponseBody?>) {
        hideProgressBAr()
        try {
            // A refused switch or an unreadable answer is shown, and the screen closes.
            val json = response.body()!!.string()
            Log.e("TAG", json)
            val jsonObject = JSONObject(json)
            if (jsonObject.getString("msg") == "Logged in successfully.") {
                // dbURL must be set before download_url runs, because download_url reads it.
                dbURL = jsonObject.getString("file_path")
                download_url()
            } else {
                Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show()
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "Server Error", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * A transport failure shows the error text and closes the screen, leaving the session as it
     * was.
     */
    override fun onError(error: String?) {
        hideProgressBAr()
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
        finish()
    }
    lateinit var dbURL: String
    /**
     * Closes the shared helper and deletes "wedd.db" before the download writes a new file with
     * the same name, then asks for the instance again.
     */
    internal fun download_url() {
        DataBaseHelper.getInstance(applicationContext).close()
        applicationContext.deleteDatabase("wedd.db")
        DataBaseHelper.getInstance(applicationContext)
        // This is the app's own databases folder, where Android looks for "wedd.db" by name.
        val path =
            context.applicationInfo.dataDir + "/databases/"
        Log.e("path", "" + path)
        val dialog = ProgressDialog(this, R.style.CustomDialogTheme)
        dialog.setCancelable(false)
        dialog.show()
        dialog.setContentView(R.layout.progress_layout_loading)
        val solid_progress = dialog.findViewById(R.id.solid_progress) as CircleProgressBar

        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(6000, TimeUnit.SECONDS)
            .writeTimeout(6000, TimeUnit.SECONDS)
            .readTimeout(6000, TimeUnit.SECONDS)
            .build()


        AndroidNetworking.download(dbURL, path, "wedd.db")
            .setTag("downloadTest")
            .setPriority(Priority.HIGH)
            .setOkHttpClient(okHttpClient)
            .build()
            .setDownloadProgressListener(object : DownloadProgressListener {
                override fun onProgress(bytesDownloaded: Long, totalBytes: Long) {

                    // Multiplying before dividing keeps the Long result exact enough; for example,
                    // 2,500,000 of 10,000,000 bytes gives 25.
                    val progress =
                        100 * bytesDownloaded / totalBytes
                    solid_progress.progress = progress.toInt()
                    Log.e("Total download", "" + totalBytes + " - " + bytesDownloaded)
                }
            })
            .startDownload(object : DownloadListener {
                // The session is updated only after the new file is fully written: the user type
                // becomes "eo", and the chosen name and id are stored.
                override fun onDownloadComplete() {
                    dialog.cancel()
                    SessionManager.setEmail(this@SelectWedding,SessionManager.getEmail(context))
                    SessionManager.setUserType(this@SelectWedding,"eo")
                    SessionManager.setMarriage(this@SelectWedding, weddingName)
                    SessionManager.setWeddingid(this@SelectWedding, checkid)

                    // Looks up the user's row in the newly downloaded database by email.
                    // Navigation happens only if a row is found, and then the stored email is
                    // replaced with that row's email_address.
                    val cursor = DataBaseHelper.getMyEmail(
                        context,
                        SessionManager.getEmail(context)
                    )
                    if (cursor != null) {
                        try {
                            if (cursor.count != 0) {
                                if (cursor.moveToFirst()) {
                                   SessionManager.setEmail(context, cursor.getString(cursor.getColumnIndex("email_address")))
                                   callIntent()
                                }
                            }
                        } catch (e: Exception) {
                            // A failure while reading the row is logged together with the row
                            // count, and the user stays on this screen.
                            Log.e(Tag, cursor.count.toString())
                            e.printStackTrace()
                        }
                    }
                }

                // A failed download clears the session, cancels all notifications, deletes the
                // partial database and sends the user back to LoginActivity.
                override fun onError(error: ANError) {
                    Log.e(Tag, ": Download Error: "+error.message)

                    Toast.makeText(
                        this@SelectWedding,
                        "Sorry, some error occured while downloading data.Please Login again",
                        Toast.LENGTH_SHORT
                    ).show()
                    SessionManager.clearSession(this@SelectWedding)
                    val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancelAll()
                    DataBaseHelper.getInstance(this@SelectWedding).close()
                    applicationContext.deleteDatabase("wedd.db")
                    DataBaseHelper.getInstance(applicationContext)
                    val intent = Intent(applicationContext, LoginActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                }
            })
    }

    /**
     * Records whether the user is a spouse from usertype, then opens ImageSplashActivity and
     * removes this screen from the back stack.
     */
    fun  callIntent(){
        if (usertype == 2) SessionManager.setSpouse(this, true) else SessionManager.setSpouse(
            this,
            false
        )
        startActivity(Intent(this, ImageSplashActivity::class.java))
        finish()
    }


}
