package com.dravitec.supplyapply.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.SProduct
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.fragment_search.view.*
import org.json.JSONObject

/**
 * A query field; on submit the server's matching products are listed through SearchResultAdaptor.
 */
class SearchFragment : Fragment() {

    private lateinit var mAdapter: SearchResultAdaptor

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter = SearchResultAdaptor()
        view.searchrecycler.layoutManager = LinearLayoutManager(context)
        view.searchrecycler.adapter = mAdapter
        view.search_query.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(view, v.text.toString())
                true
            } else false
        }
    }

    private fun search(root: View, query: String) {
        val request = object : StringRequest(Request.Method.POST, Config.END_POINTS + "product/search",
            Response.Listener<String> { response ->
                val resp = JSONObject(response)
                if (resp.getString("success") == "true") {
                    val type = object : TypeToken<List<SProduct>>() {}.type
                    mAdapter.submitSearch(Gson().fromJson<List<SProduct>>(resp.getJSONArray("products").toString(), type))
                    root.txt_search.visibility = View.GONE
                } else {
                    mAdapter.submitSearch(ArrayList())
                    root.txt_search.text = resp.getString("message")
                    root.txt_search.visibility = View.VISIBLE
                }
                mAdapter.notifyDataSetChanged()
            },
            Response.ErrorListener { error ->
                error.printStackTrace()
                root.txt_search.text = "Something is not right! please try after some time."
                root.txt_search.visibility = View.VISIBLE
            }) {
            override fun getParams(): MutableMap<String, String> {
                return hashMapOf("search" to query, "customer_id" to (SupplyApplyPref.GETUSERID() ?: ""))
            }
        }
        request.retryPolicy = DefaultRetryPolicy(9000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        SupplyApply.getInstance().addToRequestQueue(request, TAG)
    }

    companion object {
        const val TAG = "Search"
    }
}
