/*
 * Handles the server's reply to an add-to-cart request by parsing the JSON, toasting its message
 * and, on success, asking Home to recount the cart.
 */
package com.dravitec.supplyapply.adaptor

import android.content.Context
import android.view.View
import com.android.volley.Response
import com.dravitec.supplyapply.Home
import com.dravitec.supplyapply.stuff.RootUtil
import org.json.JSONException
import org.json.JSONObject

/**
 * Shows the server's add-to-cart message and, when it succeeded, refreshes Home's cart badge.
 */
class AddCartResponseListener(private val context: Context) : Response.Listener<String> {

    /**
     * The quantity is ignored, and only the view's context is kept.
     */
    constructor(pqty: String, view: View) : this(view.context)

    override fun onResponse(response: String) {
        try {
            val resp = JSONObject(response)
            RootUtil.ABHIToast(resp.getString("message"))
            // Success is read as the text "true". The badge is refreshed only when the context is
            // a Home.
            if (resp.getString("success") == "true") {
                (context as? Home)?.CartCounter()
            }
        } catch (e: JSONException) {
            RootUtil.ABHIToast(e.localizedMessage)
        }
    }
}
