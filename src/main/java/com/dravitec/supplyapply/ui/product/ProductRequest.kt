/*
 * Builds the Volley string request for one product; the method, URL and callbacks come from the
 * caller, and this class only fills the form fields. Volley calls getParams when it writes the
 * body, so the fragment's finalcatid and the stored user id are read at send time, not at
 * construction.
 */
package com.dravitec.supplyapply.ui.product

import android.view.View
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dravitec.supplyapply.stuff.SupplyApplyPref

/**
 * A form-encoded POST that loads one product (the fragment's finalcatid) for the signed-in customer.
 */
class ProductRequest(
    private val fragment: ProductFragment,
    private val root: View,
    method: Int,
    url: String?,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener?
) : StringRequest(method, url, listener, errorListener) {

    /**
     * A null product id or user id is sent as an empty string.
     */
    override fun getParams(): Map<String, String> {
        return mapOf(
            "product_id" to (fragment.finalcatid ?: ""),
            "customer_id" to (SupplyApplyPref.GETUSERID() ?: ""))
    }
}
