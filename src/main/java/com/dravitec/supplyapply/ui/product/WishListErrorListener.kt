/*
 * Handles a failed wishlist request by printing the Volley error's stack trace and showing a toast
 * asking to try again later.
 */
package com.dravitec.supplyapply.ui.product

import com.android.volley.Response
import com.android.volley.VolleyError
import com.dravitec.supplyapply.stuff.RootUtil

object WishListErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        error.printStackTrace()
        RootUtil.ABHIToast("Wishlist not updated, try after some time")
    }
}
