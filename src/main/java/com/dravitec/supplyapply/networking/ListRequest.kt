package com.dravitec.supplyapply.networking

import android.view.View
import android.widget.TextView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject

/**
 * A form POST for one of the shop's lists (sub-categories, products, deals, wishlist, search): the
 * array under [key] goes to [onList]. A refusal or an empty list shows the server's message in
 * [messageView] and hands on an empty array; a failure shows a message of its own.
 */
class ListRequest(
    route: String,
    private val params: Map<String, String>,
    key: String,
    messageView: TextView,
    onList: (JSONArray) -> Unit
) : StringRequest(Request.Method.POST, Config.END_POINTS + route,
    Response.Listener<String> { response ->
        val resp = JSONObject(response)
        val list = resp.optJSONArray(key)
        if (resp.getString("success") == "true" && list != null && list.length() > 0) {
            messageView.visibility = View.GONE
            onList(list)
        } else {
            messageView.text = resp.getString("message")
            messageView.visibility = View.VISIBLE
            onList(JSONArray())
        }
    },
    Response.ErrorListener { error ->
        error.printStackTrace()
        messageView.text = "Something is not right! please try after some time."
        messageView.visibility = View.VISIBLE
    }) {

    init {
        retryPolicy = DefaultRetryPolicy(9000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
    }

    override fun getParams(): Map<String, String> = params

    companion object {
        inline fun <reified T> parse(list: JSONArray): MutableList<T> =
            Gson().fromJson(list.toString(), TypeToken.getParameterized(MutableList::class.java, T::class.java).type)
    }
}
