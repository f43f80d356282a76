/*
 * Handles a failed add-to-cart request by printing the Volley error's stack trace and showing a
 * toast asking to try again later.
 */
package com.dravitec.supplyapply.ui.product

import com.android.volley.Response
import com.android.volley.VolleyError
import com.dravitec.supplyapply.stuff.RootUtil

object AddCartErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        error.printStackTrace()
        RootUtil.ABHIToast("Product not added to cart, try after some time")
    }
}
