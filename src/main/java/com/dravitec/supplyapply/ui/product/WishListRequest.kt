package com.dravitec.supplyapply.ui.product

import android.view.View
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dravitec.supplyapply.networking.Config

/**
 * A form-encoded POST that adds a product to one customer's wishlist.
 */
class WishListRequest(
    private val proid: String,
    private val custId: String,
    private val view: View,
    method: Int,
    url: String?,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener?
) : StringRequest(method, url, listener, errorListener) {

    /** For the customer whose id was put in Config.custid just before. */
    constructor(
        proid: String,
        view: View,
        method: Int,
        url: String?,
        listener: Response.Listener<String>,
        errorListener: Response.ErrorListener?
    ) : this(proid, Config.custid!!, view, method, url, listener, errorListener)

    override fun getParams(): Map<String, String> {
        return mapOf(
            "customer_id" to this.custId,
            "product_id" to this.proid)
    }
}
