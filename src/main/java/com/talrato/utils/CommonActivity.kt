package com.talrato.utils

import android.app.ProgressDialog
import android.support.v7.app.AppCompatActivity

/**
 * The base of the app's screens: a progress dialog shown around each server call.
 */
open class CommonActivity : AppCompatActivity() {
    private var progressDialog: ProgressDialog? = null

    fun showProgressBAr() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this)
            progressDialog!!.setMessage("Please wait...")
            progressDialog!!.setCancelable(false)
        }
        progressDialog!!.show()
    }

    fun hideProgressBAr() {
        progressDialog?.dismiss()
    }
}
