/*
 * Drives the login flow on Robolectric and checks what each step leaves behind: the next started
 * activity, the session preferences, the error on a field, or the latest toast. The tests cover a
 * member of two weddings, a member of one, each input mistake in turn, the terms link, and a
 * spouse's password request. Server answers arrive through asynchronous callbacks, so checks that
 * depend on them wait for the expected toast.
 */
package com.talrato

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.dinuscxj.progressbar.CircleProgressBar
import com.talrato.Dashboard.DashboardActivity
import com.talrato.Dashboard.TermsActivity
import com.talrato.constants.SessionManager
import com.talrato.login.ForgotPassword
import com.talrato.login.LoginActivity
import com.talrato.splash.ImageSplashActivity
import kotlinx.android.synthetic.main.activity_login.btn_login
import kotlinx.android.synthetic.main.activity_login.cb
import kotlinx.android.synthetic.main.activity_login.edtTxtUserName
import kotlinx.android.synthetic.main.activity_login.rg_login
import kotlinx.android.synthetic.main.activity_login.textviewterms
import kotlinx.android.synthetic.main.activity_login.tv_forgot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Test
    fun memberOfTwoWeddingsLogsInToTheChosenOne() {
        val login = launch()
        // Choosing spouse switches the field's hint to Email and shows the forgot link; choosing
        // the other option hides the link again.
        login.rg_login.check(R.id.radiospouse)
        assertEquals("Email", login.edtTxtUserName.hint)
        assertEquals(View.VISIBLE, login.tv_forgot.visibility)
        login.rg_login.check(R.id.radioeomember)
        assertEquals(View.GONE, login.tv_forgot.visibility)

        // A registered phone must lead to a permission request with code 1 and a dialog that lists
        // the member's two weddings in order.
        login.submitPhone("9876543210")
        assertEquals(1, shadowOf(login).lastRequestedPermission.requestCode)
        assertEquals(listOf("Asha & Ravi", "Meera & Karan"), weddingChoices().map { it.text.toString() })
        // Index 1 picks the second wedding, whose id 2 the session must hold below.
        chooseWedding(1)
        enterOtp(Backend.otp("9876543210"))

        val splash = next(login, ImageSplashActivity::class.java)
        // The download dialog's circle bar must stand at 100.
        assertEquals(100, ShadowDialog.getLatestDialog().findViewById<CircleProgressBar>(R.id.solid_progress).progress)
        assertEquals("ravi@example.com", SessionManager.getEmail(login))
        assertEquals("2", SessionManager.getWeddingid(login))
        assertEquals("eo", SessionManager.getUserType(login))
        next(splash, DashboardActivity::class.java)
    }

    @Test
    fun memberOfOneWeddingGoesStraightToTheOtp() {
        // The member's email and wedding id must be stored, and the wedding's name too, read from
        // the preferences directly because SessionManager has no getter for marriage.
        loginAs("9000000001")
        assertEquals("karan@example.com", SessionManager.getEmail(RuntimeEnvironment.getApplication()))
        assertEquals("2", SessionManager.getWeddingid(RuntimeEnvironment.getApplication()))
        assertEquals("Meera & Karan", RuntimeEnvironment.getApplication().getSharedPreferences("session", 0).getString("marriage", ""))
    }

    @Test
    fun eachMistakeShowsItsMessage() {
        val login = launch()
        // The checks come in order: terms first, then an empty phone, then one that is too short.
        login.btn_login.performClick()
        assertEquals("Please Accept Terms And Conditions", ShadowToast.getTextOfLatestToast())
        login.cb.isChecked = true
        login.btn_login.performClick()
        assertEquals("Please enter your phone number", login.edtTxtUserName.error)
        login.edtTxtUserName.setText("98765")
        login.btn_login.performClick()
        assertEquals("Phone number is not valid", login.edtTxtUserName.error)

        // An unregistered number gets the server's refusal as a toast.
        login.submitPhone("1111111111")
        waitFor { ShadowToast.getTextOfLatestToast() == "Phone number is not registered." }

        login.submitPhone("9876543210")
        weddingChoices()
        // Pressing the dialog's button with no wedding chosen shows a toast.
        latestDialog().view<View>(R.id.ll_button_order_now)!!.performClick()
        assertEquals("Please select wedding option", ShadowToast.getTextOfLatestToast())
        chooseWedding(0)
        // An empty OTP and a five-digit one each set their own error on the OTP field, and the
        // dialog must still be showing.
        enterOtp("")
        val otp = latestDialog().view<EditText>(R.id.otp_et)!!
        assertEquals("Please enter OTP", otp.error)
        enterOtp("00000")
        assertEquals("Please enter a valid OTP", otp.error)
        assertTrue(latestDialog()!!.isShowing)

        // With dbURL pointed at another file, download_url must fail, show the error toast and
        // start LoginActivity again.
        login.dbURL = "http://127.0.0.1:8765/wedd/unknown.db"
        login.download_url()
        waitFor { ShadowToast.getTextOfLatestToast() == "Sorry, some error occured while downloading data.Please Login again" }
        assertEquals(LoginActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun termsLinkShowsTheTerms() {
        val login = launch()
        val text = login.textviewterms.text as Spanned
        // The first clickable span in the terms text is clicked directly, as a tap would.
        text.getSpans(0, text.length, ClickableSpan::class.java)[0].onClick(login.textviewterms)
        val terms = next(login, TermsActivity::class.java)
        // The WebView's HTML must open with the justified terms body, and the toolbar title must
        // read T&C.
        val data = shadowOf(terms.findViewById<WebView>(R.id.wv_data)).lastLoadData.data
        assertTrue(data.startsWith("<html><body style='text-align:justify;'>Thank you for visiting"))
        assertEquals("T&C", terms.findViewById<TextView>(R.id.tv_title_toolbar).text)
    }

    @Test
    fun spouseAsksForANewPassword() {
        val login = launch()
        login.rg_login.check(R.id.radiospouse)
        // The forgot link is tapped while spouse is selected, the only choice that shows it.
        login.tv_forgot.performClick()
        val forgot = next(login, ForgotPassword::class.java)
        val email = forgot.findViewById<EditText>(R.id.et_email)
        // Sending with an empty field must set the error, and a filled one must end with the
        // server's confirmation toast.
        forgot.findViewById<View>(R.id.btn_send).performClick()
        assertEquals("Please enter your email", email.error)
        email.setText("asha@example.com")
        forgot.findViewById<View>(R.id.btn_send).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "A new password has been sent to your email." }
    }
}
