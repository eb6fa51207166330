/*
 * Shows a fixed terms-and-conditions text in a WebView and sets the host's shared toolbar views
 * for this screen. The host passes those views in through the constructor. onCreateView inflates
 * the layout and calls init, which wraps the text in justified HTML, turns its literal "\n"
 * markers into <br> tags and loads the result into the WebView. onResume sets the toolbar again
 * each time the fragment comes to the front: the title is shown and set, search is hidden, and the
 * notification and arrow icons are shown.
 */
package com.talrato.Fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.miguelcatalan.materialsearchview.MaterialSearchView
import com.talrato.R

import java.util.Locale

/**
 * Suppresses the lint check that a fragment must have only a no-argument constructor, because this
 * one takes the host's toolbar views.
 */
@SuppressLint("ValidFragment")
class TermsFragment(var title_toolabar: TextView, var search_view_: MaterialSearchView, var iv_search_: ImageView, var iv_menu_notification_: ImageView, var iv_menu_arrow_: ImageView) : Fragment() {

    /**
     * Holds the WebView from the inflated layout; it is null until init runs.
     */
    internal var wv_data: WebView? = null

    private var position: Int = 0

    /**
     * Inflates with attachToRoot false because the fragment manager adds the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_termsandcondition, container, false)
        init(view)
        return view
    }

    fun init(rootView: View) {
        // Raises the root view's elevation so it draws above sibling views that have a lower
        // elevation.
        ViewCompat.setElevation(rootView, 50f)
        wv_data = rootView.findViewById(R.id.wv_data)
        val leftMenu = rootView.findViewById<Button>(R.id.c)
        leftMenu.visibility = View.GONE
        // Line breaks are written as a literal "\n" and turned into <br> below
        val htmlText = "Thank you for visiting My Wedding App Lite mobile applications. By using My Wedding App Lite, you agree to be bound by these Terms and conditions, to the collection and use of your information and any additional terms and conditions that are referenced below or otherwise may apply to specific areas of, or offerings on or through, the Application. Please read these Terms and Conditions carefully before using or accessing the application. These Terms and conditions supersede any prior Terms and Conditions and apply to all visitors, users, vendors and others who use or access the App (all of the foregoing, collectively “Users”). \\n\\nYou represent that you are legally able to accept these terms and conditions and affirm that you are of legal age to form a binding contract or have obtained parental or guardian consent to do so. If you do not agree to these terms and conditions, you may not use the product.\\nWe reserve the right to change these terms and conditions at any time. Such changes will be effective when posted, provided that we may only amend the alternative dispute resolution, venue and time limit of claims provisions to the extent allowed by applicable law. By continuing to use the application after we post any such changes, you accept the Terms and Conditions as modified. \\nFostering a positive, inclusive, and safe environment.\\n\\nWe develop and use tools and offer resources to our users that help to make their experiences positive and inclusive, including when we think they might need help. We also have teams and systems that work to combat abuse and violations of our Terms and policies, as well as harmful and deceptive behaviour. We use all the information we have-including your information-to try to keep our platform secure. We can also remove the misuse or harmful content from the application. \\n\\nContent Removal and Disabling or Terminating Your Account\\nWe can remove any content or information you share on the Service if we believe that it violates these Terms of Use, our policies or we are permitted or required to do so by law. We can refuse to provide or stop providing all or part of the Service to you (including terminating or disabling your account) immediately to protect our community or services, or if you create risk or legal exposure for us, violate these Terms of Use or our policies, if you repeatedly infringe other people's intellectual property rights, or where we are permitted or required to do so by law. If we take action to disable or terminate your account, we will notify you where appropriate. If you believe your account has been terminated in error, or you want to disable or permanently delete your account, you can manually contact us we will revoke your account.\\nHarassment in any manner or form on My Wedding App Lite, including via chat, or by use of obscene or abusive language, is strictly forbidden. Using or uploading such objectionable content may lead to an account-ban, permanently or temporarily."
        val mimeType = "text/html; charset=utf-8"
        val encoding = "UTF-8"
        // The text goes in as a format argument, not as the pattern, so any '%' in it is inserted
        // as it is.
        val simplifiedText = String.format(Locale.US, "<html><body style='text-align:justify;'>%s</body></html>", htmlText)
        // This runs after wrapping, so every two-character backslash-n in the page becomes a line
        // break; for example, "\n\n" becomes "<br><br>" and leaves a blank line between
        // paragraphs.
        val simplifiedTextNew = simplifiedText.replace("\\n", "<br>")
        // The non-null assertion holds because the field was assigned just above from the same
        // root view.
        wv_data!!.loadData(simplifiedTextNew, mimeType, encoding)
    }

    /**
     * The toolbar views are shared with other screens, so they are set again on every resume
     * rather than once at creation.
     */
    override fun onResume() {
        super.onResume()
        title_toolabar.setVisibility(View.VISIBLE)
        search_view_.setVisibility(View.GONE)
        iv_search_.setVisibility(View.GONE)
        iv_menu_notification_.setVisibility(View.VISIBLE)
        iv_menu_arrow_.setVisibility(View.VISIBLE)
        title_toolabar.setText("T&C")
    }
}
