/*
 * Sends the sign-out form for the stored customer and the given device token; the method, URL and
 * callbacks come from the caller. The class is open, and the fragment is a public property that
 * subclasses and callers can read.
 */
package com.dravitec.supplyapply.ui.setting

import androidx.fragment.app.Fragment
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dravitec.supplyapply.stuff.SupplyApplyPref

/**
 * A form-encoded POST that signs the stored customer out on this device.
 */
open class SignoutRequest(
    val fragment: Fragment,
    private val devicetoken: String,
    method: Int,
    url: String?,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener?
) : StringRequest(method, url, listener, errorListener) {

    /**
     * Volley reads these values when it builds the body; a missing user id goes as an empty
     * string.
     */
    override fun getParams(): Map<String, String> {
        return mapOf(
            "customer_id" to (SupplyApplyPref.GETUSERID() ?: ""),
            "device_token" to this.devicetoken)
    }
}
