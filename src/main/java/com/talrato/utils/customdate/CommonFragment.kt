package com.talrato.utils.customdate

import android.support.v4.app.Fragment
import com.talrato.utils.CommonActivity

/**
 * The base of the app's fragments: the host screen's progress dialog, as in CommonActivity.
 */
open class CommonFragment : Fragment() {
    fun showProgressBAr() {
        (activity as? CommonActivity)?.showProgressBAr()
    }

    fun hideProgressBAr() {
        (activity as? CommonActivity)?.hideProgressBAr()
    }
}
