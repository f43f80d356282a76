/*
 * Handles the server's wishlist reply on the product screen. The pdesc_wishlist icon is drawn as
 * added when success is "true" and as empty otherwise, and the reply's message is shown as a
 * toast.
 */
package com.dravitec.supplyapply.ui.product

import android.view.View
import com.android.volley.Response
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.stuff.RootUtil
import org.json.JSONObject

/**
 * Shows the server's wishlist answer on the product screen's heart icon.
 */
class WishListResponseListener(private val root: View) : Response.Listener<String> {
    override fun onResponse(response: String) {
        val jsonObject = JSONObject(response)
        val view = root.findViewById<View>(R.id.pdesc_wishlist)
        // getString also turns a JSON boolean true into "true", so both forms match; a missing key
        // throws JSONException.
        if (jsonObject.getString("success") == "true") {
            view.setBackgroundResource(R.drawable.ic_added_wishlist)
        } else {
            view.setBackgroundResource(R.drawable.ic_wishlist)
        }
        RootUtil.ABHIToast(jsonObject.getString("message"))
    }
}
