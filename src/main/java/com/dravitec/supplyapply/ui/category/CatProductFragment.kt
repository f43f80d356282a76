/*
 * Lists one sub-category's products. The id and name come from the arguments, and the name becomes
 * Home's toolbar title. Config.mColorBar sets the toolbar colour, and the products are fetched
 * through ListRequest into CatProductAdaptor. The host activity must implement DynamicToolbar, and
 * also ToolbarTitleListener whenever a name is passed, or the cast throws.
 */
package com.dravitec.supplyapply.ui.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.dravitec.supplyapply.DynamicToolbar
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.ToolbarTitleListener
import com.dravitec.supplyapply.adaptor.CatProductAdaptor
import com.dravitec.supplyapply.model.SProduct
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.networking.ListRequest
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import kotlinx.android.synthetic.main.fragment_catproduct.view.*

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
        // A missing id becomes an empty string, and the request is still sent with it.
        val subcatid = arguments?.getString("subcatsubid") ?: ""
        // Without a name, the title is left as it was.
        arguments?.getString("subcatsubname")?.let { (activity as ToolbarTitleListener).updateTitle(it) }
        (activity as DynamicToolbar).updateStatusBarColor(Config.mColorBar ?: "", true)

        // Created before loadProducts, so the request callback never reaches an uninitialised
        // lateinit.
        mAdapter = CatProductAdaptor()
        view.catproductrecycler.layoutManager = LinearLayoutManager(context)
        view.catproductrecycler.adapter = mAdapter
        loadProducts(view, subcatid)
    }

    private fun loadProducts(root: View, subcatid: String) {
        val params = hashMapOf("category_id" to subcatid, "customer_id" to (SupplyApplyPref.GETUSERID() ?: ""))
        val request = ListRequest("category/products", params, "products", root.txt_catproduct) {
            mAdapter.submitList(ListRequest.parse<SProduct>(it))
            mAdapter.notifyDataSetChanged()
        }
        // Added without a tag, so the request gets SupplyApply.TAG and shares it with every other
        // untagged request.
        SupplyApply.getInstance().addToRequestQueue(request)
    }

}
