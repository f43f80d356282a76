/*
 * Shows a two-column grid of the sub-categories under the category id passed in the arguments, and
 * opens a sub-category's product list when one is tapped. onViewCreated reads the arguments, sets
 * the toolbar title, then wires a StoreAdaptor and an ItemClickAttachListener to the recycler.
 * Only after that does it call loadSubCategories, which posts category_id to the category/sub
 * route through ListRequest and hands the parsed StoreModel list to the same adapter. The adapter
 * must exist before a click or the request callback can reach it.
 */
package com.dravitec.supplyapply.ui.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.dravitec.supplyapply.DynamicToolbar
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.ToolbarTitleListener
import com.dravitec.supplyapply.model.StoreModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.networking.ListRequest
import com.dravitec.supplyapply.ui.store.ItemClickAttachListener
import com.dravitec.supplyapply.ui.store.StoreAdaptor
import kotlinx.android.synthetic.main.fragment_subcat.view.*

/**
 * The sub-categories of the category chosen in the Store (args catid, catname); a tap opens the
 * sub-category's products.
 */
class SubCatFragment : Fragment() {

    // Assigned in onViewCreated before the click listener and the request are set up, since both
    // read it.
    private lateinit var mAdapter: StoreAdaptor

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subcat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing catid becomes an empty string, so the request is still sent, with an empty
        // category_id.
        val catid = arguments?.getString("catid") ?: ""
        // The title changes only when catname is present; the casts require the host activity to
        // implement ToolbarTitleListener and DynamicToolbar, or they throw ClassCastException.
        arguments?.getString("catname")?.let { (activity as ToolbarTitleListener).updateTitle(it) }
        (activity as DynamicToolbar).updateStatusBarColor(Config.mColorBar ?: "", true)

        mAdapter = StoreAdaptor()
        view.subcatrecycler.layoutManager = GridLayoutManager(context, 2)
        view.subcatrecycler.adapter = mAdapter
        view.subcatrecycler.addOnChildAttachStateChangeListener(ItemClickAttachListener(view.subcatrecycler,
            object : StoreAdaptor.OnItemClickListener {
                override fun onItemClicked(position: Int, view: View) {
                    // The item is read at tap time, so it comes from the list last submitted to
                    // the adapter.
                    val sub = mAdapter.getItem(position)
                    // The tapped sub-category's own categoryId and name become the arguments of
                    // the product list screen.
                    view.findNavController().navigate(
                        SubCatFragmentDirections.actionNavSubcatToNavCatproduct(sub.categoryId, sub.name))
                }
            }))
        loadSubCategories(view, catid)
    }

    private fun loadSubCategories(root: View, catid: String) {
        val request = ListRequest("category/sub", hashMapOf("category_id" to catid), "data", root.txt_subcat) {
            // The whole list is replaced with the parsed items each time the request answers.
            mAdapter.submitList(ListRequest.parse<StoreModel>(it))
        }
        // Queued without a tag, unlike the deals and wishlist requests.
        SupplyApply.getInstance().addToRequestQueue(request)
    }

}
