/*
 * Lists the deals of the day in a vertical list. onViewCreated creates a fresh DODProductAdaptor
 * and attaches it before loadDeals posts the stored customer id to product/deals. The response's
 * "products" array is parsed into DODProduct items and submitted to that adapter. The request is
 * queued under TAG, so it is grouped with any other request given the same tag.
 */
package com.dravitec.supplyapply.ui.deals

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.networking.ListRequest
import com.dravitec.supplyapply.model.DODProduct
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import kotlinx.android.synthetic.main.fragment_deals.view.*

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
        // With no stored user id, customer_id is sent as an empty string rather than left out.
        val request = ListRequest("product/deals", hashMapOf("customer_id" to (SupplyApplyPref.GETUSERID() ?: "")), "products", root.txt_deals) {
            mAdapter.submitList(ListRequest.parse<DODProduct>(it))
            // Forces every row to rebind after the new list is submitted.
            mAdapter.notifyDataSetChanged()
        }
        SupplyApply.getInstance().addToRequestQueue(request, TAG)
    }

    companion object {
        /**
         * Used as the Volley queue tag for this screen's requests.
         */
        const val TAG = "Deals"
    }
}
