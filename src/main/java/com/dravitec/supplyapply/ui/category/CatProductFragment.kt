package com.dravitec.supplyapply.ui.category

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
import com.dravitec.supplyapply.DynamicToolbar
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.ToolbarTitleListener
import com.dravitec.supplyapply.adaptor.CatProductAdaptor
import com.dravitec.supplyapply.model.SProduct
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.fragment_catproduct.view.*
import org.json.JSONObject

/**
 * The products of one sub-category (args subcatsubid, subcatsubname), listed through CatProductAdaptor.
 */
class CatProductFragment : Fragment() {

    private lateinit var mAdapter: CatProductAdaptor

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_catproduct, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val subcatid = arguments?.getString("subcatsubid") ?: ""
        arguments?.getString("subcatsubname")?.let { (activity as ToolbarTitleListener).updateTitle(it) }
        (activity as DynamicToolbar).updateStatusBarColor(Config.mColorBar ?: "", true)

        mAdapter = CatProductAdaptor()
        view.catproductrecycler.layoutManager = LinearLayoutManager(context)
        view.catproductrecycler.adapter = mAdapter
        loadProducts(view, subcatid)
    }

    private fun loadProducts(root: View, subcatid: String) {
        val request = object : StringRequest(Request.Method.POST, Config.END_POINTS + "category/products",
            Response.Listener<String> { response ->
                val resp = JSONObject(response)
                val products = resp.optJSONArray("products")
                if (resp.getString("success") == "true" && products != null && products.length() > 0) {
                    val type = object : TypeToken<List<SProduct>>() {}.type
                    mAdapter.submitList(Gson().fromJson<List<SProduct>>(products.toString(), type))
                    mAdapter.notifyDataSetChanged()
                    root.txt_catproduct.visibility = View.GONE
                } else {
                    root.txt_catproduct.text = resp.getString("message")
                    root.txt_catproduct.visibility = View.VISIBLE
                }
            },
            Response.ErrorListener { error ->
                error.printStackTrace()
                root.txt_catproduct.text = "Something is not right! please try after some time."
                root.txt_catproduct.visibility = View.VISIBLE
            }) {
            override fun getParams(): MutableMap<String, String> {
                return hashMapOf("category_id" to subcatid, "customer_id" to (SupplyApplyPref.GETUSERID() ?: ""))
            }
        }
        request.retryPolicy = DefaultRetryPolicy(9000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        SupplyApply.getInstance().addToRequestQueue(request)
    }

}
