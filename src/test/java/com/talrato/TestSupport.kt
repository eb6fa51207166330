package com.talrato

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import com.talrato.login.LoginActivity
import kotlinx.android.synthetic.main.activity_login.btn_login
import kotlinx.android.synthetic.main.activity_login.cb
import kotlinx.android.synthetic.main.activity_login.edtTxtUserName
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The backend stand-in (stubs/backend/server.py), started once for the test run. */
object Backend {
    private val otps = ConcurrentHashMap<String, String>()

    init {
        assertTrue("the backend stand-in did not start", startServer(otps))
    }

    fun start() = Unit

    fun forget(phone: String) = otps.remove(phone)

    /** The OTP last sent to that phone, as its text message shows it. */
    fun otp(phone: String): String {
        val end = System.currentTimeMillis() + 5000
        while (otps[phone] == null && System.currentTimeMillis() < end) Thread.sleep(10)
        return otps[phone]!!
    }
}

// Kept out of Backend: its threads must not wait for Backend's initialisation, which waits for them.
private fun startServer(otps: MutableMap<String, String>): Boolean {
    val process = ProcessBuilder("python3", "stubs/backend/server.py").redirectErrorStream(true).start()
    Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
    val ready = CountDownLatch(1)
    val thread = Thread {
        process.inputStream.bufferedReader().forEachLine { line ->
            if (line.startsWith("listening")) ready.countDown()
            Regex("SMS to (\\d+): OTP (\\d+)").find(line)?.let { otps[it.groupValues[1]] = it.groupValues[2] }
        }
    }
    thread.isDaemon = true
    thread.start()
    return ready.await(10, TimeUnit.SECONDS)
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

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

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
        onRequestPermissionsResult(1, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
    }
}

/** Picks a wedding in the chooser dialog at that index and presses OK. */
fun chooseWedding(index: Int) {
    waitFor { latestDialog().view<LinearLayout>(R.id.ll_radio_btn) != null }
    val group = latestDialog().view<LinearLayout>(R.id.ll_radio_btn)!!.getChildAt(0) as RadioGroup
    group.getChildAt(index).performClick()
    latestDialog().view<View>(R.id.ll_button_order_now)!!.performClick()
}

/** Types the OTP into the OTP dialog and submits it. */
fun enterOtp(otp: String) {
    waitFor { latestDialog().view<EditText>(R.id.otp_et) != null }
    latestDialog().view<EditText>(R.id.otp_et)!!.setText(otp)
    latestDialog().view<View>(R.id.btn_submit_otp)!!.performClick()
}

/** Logs in through LoginActivity and waits until it hands on to the next screen. */
fun loginAs(phone: String, wedding: Int? = null): Activity {
    val activity = launch()
    activity.submitPhone(phone)
    if (wedding != null) chooseWedding(wedding)
    enterOtp(Backend.otp(phone))
    waitFor { shadowOf(activity).peekNextStartedActivity() != null }
    return activity
}
