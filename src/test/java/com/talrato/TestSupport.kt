package com.talrato

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.talrato.Dashboard.DashboardActivity
import com.talrato.login.LoginActivity
import com.talrato.splash.ImageSplashActivity
import kotlinx.android.synthetic.main.activity_login.btn_login
import kotlinx.android.synthetic.main.activity_login.cb
import kotlinx.android.synthetic.main.activity_login.edtTxtUserName
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The backend stand-in (stubs/backend/server.py), started by the first launch(). */
object Backend {
    private val otps = ConcurrentHashMap<String, String>()
    private var process: Process? = null

    /** Starts the stand-in unless it runs. */
    fun start() {
        if (process?.isAlive == true) return
        val server = ProcessBuilder("python3", "stubs/backend/server.py").redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { server.destroy() })
        val ready = CountDownLatch(1)
        val thread = Thread {
            server.inputStream.bufferedReader().forEachLine { line ->
                if (line.startsWith("listening")) ready.countDown()
                Regex("SMS to (\\d+): OTP (\\d+)").find(line)?.let { otps[it.groupValues[1]] = it.groupValues[2] }
            }
        }
        thread.isDaemon = true
        thread.start()
        assertTrue("the backend stand-in did not start", ready.await(10, TimeUnit.SECONDS))
        process = server
    }

    /** Stops the stand-in, as a server that is down; the next launch() starts it again. */
    fun stop() {
        process!!.destroy()
        process!!.waitFor()
    }

    fun forget(phone: String) = otps.remove(phone)

    /** The OTP last sent to that phone, as its text message shows it. */
    fun otp(phone: String): String {
        val end = System.currentTimeMillis() + 5000
        while (otps[phone] == null && System.currentTimeMillis() < end) Thread.sleep(10)
        return otps[phone]!!
    }
}

/** Runs the main looper, with its clock, until the condition holds. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

fun <T : View> Dialog?.view(id: Int): T? = this?.findViewById<T>(id)

/** The dialog shown last, while it shows. */
fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

/** The launcher activity, as the package manager names it. */
fun launch(): LoginActivity {
    Backend.start()
    val intent = RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.talrato")!!
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<LoginActivity>
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Ticks the terms, enters the phone, presses login and grants the storage permission it asks for. */
fun LoginActivity.submitPhone(phone: String) {
    Backend.forget(phone)
    cb.isChecked = true
    edtTxtUserName.setText(phone)
    btn_login.performClick()
    val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    if (shadowOf(this).lastRequestedPermission?.requestCode == 1) {
        shadowOf(this).nextStartedActivity // the system's permission screen
        onRequestPermissionsResult(1, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
    }
}

/** The wedding chooser's radio buttons, once it shows. */
fun weddingChoices(): List<RadioButton> {
    waitFor { latestDialog().view<LinearLayout>(R.id.ll_radio_btn)?.childCount == 1 }
    val group = latestDialog().view<LinearLayout>(R.id.ll_radio_btn)!!.getChildAt(0) as RadioGroup
    return (0 until group.childCount).map { group.getChildAt(it) as RadioButton }
}

/** Picks the wedding at that index in the chooser dialog and presses OK. */
fun chooseWedding(index: Int) {
    weddingChoices()[index].performClick()
    latestDialog().view<View>(R.id.ll_button_order_now)!!.performClick()
}

/** Types the OTP into the OTP dialog and submits it. */
fun enterOtp(otp: String) {
    waitFor { latestDialog().view<EditText>(R.id.otp_et) != null }
    latestDialog().view<EditText>(R.id.otp_et)!!.setText(otp)
    latestDialog().view<View>(R.id.btn_submit_otp)!!.performClick()
}

/** Logs in through LoginActivity and waits until it hands on to the splash screen. */
fun loginAs(phone: String, wedding: Int? = null) {
    val activity = launch()
    activity.submitPhone(phone)
    if (wedding != null) chooseWedding(wedding)
    enterOtp(Backend.otp(phone))
    waitFor { shadowOf(activity).peekNextStartedActivity() != null }
    assertEquals(ImageSplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
}

/** Sends one request to the backend stand-in, as another phone of the wedding would. */
fun backendCall(method: String, data: JSONObject): JSONObject {
    val json = JSONObject().put("method", method).put("data", data).toString()
    val request = Request.Builder().url("http://127.0.0.1:8765/")
            .post(RequestBody.create(MediaType.parse("application/json"), json)).build()
    return OkHttpClient().newCall(request).execute().use { JSONObject(it.body()!!.string()) }
}

/** The dashboard that a login ends on. */
fun dashboard(): DashboardActivity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()

/** Chooses an entry of the dashboard's menu. */
fun DashboardActivity.menu(entry: String) {
    findViewById<View>(R.id.nav_open_img).performClick()
    val popup = ShadowPopupMenu.getLatestPopupMenu()
    val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == entry }
    shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Starts the activity that the given one asked for. */
fun <T : Activity> next(from: Activity, type: Class<T>): T {
    waitFor { shadowOf(from).peekNextStartedActivity() != null }
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent.component!!.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}
