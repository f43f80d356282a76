package com.dravitec.supplyapply.ui.deals

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.DODProduct
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.fragment_deals.view.*
import org.json.JSONObject

/**
 * Deals of the day: the server's deals, listed through DODProductAdaptor.
 */
class DealsFragment : Fragment() {

    private lateinit var mAdapter: DODProductAdaptor

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_deals, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter = DODProductAdaptor()
        view.dealsrecycler.layoutManager = LinearLayoutManager(context)
        view.dealsrecycler.adapter = mAdapter
        loadDeals(view)
    }

    private fun loadDeals(root: View) {
        val request = object : StringRequest(Request.Method.POST, Config.END_POINTS + "product/deals",
            Response.Listener<String> { response ->
                val resp = JSONObject(response)
                if (resp.getString("success") == "true") {
                    val type = object : TypeToken<List<DODProduct>>() {}.type
                    mAdapter.submitList(Gson().fromJson<List<DODProduct>>(resp.getJSONArray("products").toString(), type))
                    mAdapter.notifyDataSetChanged()
                    root.txt_deals.visibility = View.GONE
                } else {
                    root.txt_deals.text = resp.getString("message")
                    root.txt_deals.visibility = View.VISIBLE
                }
            },
            Response.ErrorListener { error ->
                error.printStackTrace()
                root.txt_deals.text = "Something is not right! please try after some time."
                root.txt_deals.visibility = View.VISIBLE
            }) {
            override fun getParams(): MutableMap<String, String> {
                return hashMapOf("customer_id" to (SupplyApplyPref.GETUSERID() ?: ""))
            }
        }
        request.retryPolicy = DefaultRetryPolicy(9000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        SupplyApply.getInstance().addToRequestQueue(request, TAG)
    }

    companion object {
        const val TAG = "Deals"
    }
}
