/*
 * Searches the shop's products. Pressing the keyboard's search action posts the query and the
 * stored customer id through ListRequest, and the parsed products go to SearchResultAdaptor. A
 * refusal or an empty result shows the server's message in txt_search and hands the adaptor an
 * empty list. Requests go out under TAG so they can be cancelled together.
 */
package com.dravitec.supplyapply.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.networking.ListRequest
import com.dravitec.supplyapply.model.SProduct
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import kotlinx.android.synthetic.main.fragment_search.view.*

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
        // The adapter is created here, before any search can start, because the callback in search
        // uses it.
        mAdapter = SearchResultAdaptor()
        view.searchrecycler.layoutManager = LinearLayoutManager(context)
        view.searchrecycler.adapter = mAdapter
        // Only IME_ACTION_SEARCH is consumed. Other actions return false, so the field keeps its
        // default handling.
        view.search_query.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(view, v.text.toString())
                true
            } else false
        }
    }

    private fun search(root: View, query: String) {
        // A signed-out user sends an empty customer_id, because the params map holds only non-null
        // strings.
        val params = hashMapOf("search" to query, "customer_id" to (SupplyApplyPref.GETUSERID() ?: ""))
        val request = ListRequest("product/search", params, "products", root.txt_search) {
            mAdapter.submitSearch(ListRequest.parse<SProduct>(it))
            mAdapter.notifyDataSetChanged()
        }
        SupplyApply.getInstance().addToRequestQueue(request, TAG)
    }

    companion object {
        const val TAG = "Search"
    }
}
