/*
 * Handles a failed sign-out request by printing the Volley error's stack trace and showing a toast
 * asking to try again later.
 */
package com.dravitec.supplyapply.ui.setting

import com.android.volley.Response
import com.android.volley.VolleyError
import com.dravitec.supplyapply.stuff.RootUtil

object SignoutErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        error.printStackTrace()
        RootUtil.ABHIToast("Sign out failed, try after some time")
    }
}
