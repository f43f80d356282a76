/*
 * Builds a Volley string request that posts an add-to-cart form for one product and sends a cookie
 * header with it. The form holds the customer id, product id, quantity and one option entry whose
 * key contains the option id. The primary constructor takes every value directly. Both secondary
 * constructors pass a null fragment, and one of them reads the customer id from Config.custid when
 * the request is created.
 */
package com.dravitec.supplyapply.ui.product

import android.content.Context
import android.view.View
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.SupplyApplyPref

/**
 * Primary constructor. The four string fields are sent exactly as they are given, and any of them
 * may be empty.
 */
class AddCartRequest(
    private val fragment: ProductFragment?,
    private val custId:String,
    private val proid:String,
    private val pqty:String,
    private val pbyoptionsid:String,
    private val pbyoptionsvalueid:String,
    method: Int,
    url: String?,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener?
) : StringRequest(method, url, listener, errorListener) {

    /** From a product list, for the customer whose id was put in Config.custid just before. */
    constructor(proid: String, pqty: String, pbyoptionsid: String, pbyoptionsvalueid: String, context: Context,
                method: Int, url: String?, listener: Response.Listener<String>, errorListener: Response.ErrorListener?
    ) : this(null, Config.custid!!, proid, pqty, pbyoptionsid, pbyoptionsvalueid, method, url, listener, errorListener)

    /** From a deals row. */
    constructor(custId: String, proid: String, pqty: String, pbyoptionsid: String, pbyoptionsvalueid: String, view: View,
                method: Int, url: String?, listener: Response.Listener<String>, errorListener: Response.ErrorListener?
    ) : this(null, custId, proid, pqty, pbyoptionsid, pbyoptionsvalueid, method, url, listener, errorListener)

    /**
     * Volley form-encodes these entries into the POST body. For example, option id "12" and value
     * id "34" produce the key "option[12]" with the value "34". Empty ids produce the key
     * "option[]" with an empty value.
     */
    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        return mapOf(
            "customer_id" to this.custId,
            "product_id" to this.proid,
            "quantity" to this.pqty,
            "option[" + pbyoptionsid + "]" to this.pbyoptionsvalueid)
    }
    /**
     * These headers replace Volley's defaults with a single cookie_id entry. Its value is read
     * from SupplyApplyPref when Volley asks for the headers, not when the request is built.
     */
    override fun getHeaders(): Map<String, String>  {
        return mapOf(
            "cookie_id" to SupplyApplyPref.GETJSONCOOKIEE())
    }

}
