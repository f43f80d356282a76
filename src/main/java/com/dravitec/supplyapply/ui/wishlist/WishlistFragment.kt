/*
 * Lists the signed-in customer's wishlist and lets a sideways swipe remove a product. Loading
 * posts customer_id to wishlist/index and fills a DODAdaptor. A swipe removes the row locally
 * first, then posts wishlist/remove. The snackbar's Undo puts the row back at its old position and
 * posts wishlist/add. Both updates go through updateWishlist, which sends a WishListRequest with
 * the stored user id and shows the server's message as a toast. Every request carries TAG.
 */
package com.dravitec.supplyapply.ui.wishlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.WishListModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.networking.ListRequest
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.dravitec.supplyapply.ui.product.WishListErrorListener
import com.dravitec.supplyapply.ui.product.WishListRequest
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.fragment_wishlist.view.*
import org.json.JSONObject

/**
 * The customer's wishlist. A swipe removes a product on the server; the snackbar's Undo adds it back.
 */
class WishlistFragment : Fragment() {

    /**
     * Created in onViewCreated before the swipe callback or the load can use it.
     */
    private lateinit var mAdapter: DODAdaptor

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wishlist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mAdapter = DODAdaptor()
        view.wishlistrecycler.layoutManager = LinearLayoutManager(context)
        view.wishlistrecycler.adapter = mAdapter
        // Swipes left and right both remove; the drag directions are 0, so rows cannot be
        // reordered.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            // Returning false keeps rows in place when dragged.
            override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // Read before the removal, and used again for the undo: if the row at position 3
                // is swiped, Undo puts the item back at position 3.
                val position = viewHolder.adapterPosition
                val item = mAdapter.getItem(position)
                // The row disappears before the server answers; if the remove request fails, only
                // the error toast shows.
                mAdapter.removeItem(position)
                updateWishlist(view, item.productId, "wishlist/remove")
                // The item is captured in the Undo closure, so it is still available after its row
                // is gone.
                Snackbar.make(view, item.name + " removed from wishlist", Snackbar.LENGTH_LONG)
                    .setAction("Undo") {
                        // The row comes back locally first, then the server is asked to add the
                        // product again.
                        mAdapter.restoreItem(item, position)
                        updateWishlist(view, item.productId, "wishlist/add")
                    }.show()
            }
        }).attachToRecyclerView(view.wishlistrecycler)
        loadWishlist(view)
    }

    private fun loadWishlist(root: View) {
        // customer_id is sent as an empty string when no user id is stored.
        val request = ListRequest("wishlist/index", hashMapOf("customer_id" to (SupplyApplyPref.GETUSERID() ?: "")), "data", root.txt_wishlist) {
            mAdapter.submitList(ListRequest.parse<WishListModel>(it))
            // Forces every row to rebind after the new list is submitted.
            mAdapter.notifyDataSetChanged()
        }
        SupplyApply.getInstance().addToRequestQueue(request, TAG)
    }

    /** Posts customer_id and product_id to route (wishlist/remove or wishlist/add) and shows the answer. */
    private fun updateWishlist(root: View, productId: String, route: String) {
        // The primary constructor is given the customer id directly, so Config.custid is not read
        // here.
        val request = WishListRequest(productId, SupplyApplyPref.GETUSERID() ?: "", root, Request.Method.POST,
            Config.END_POINTS + route,
            Response.Listener<String> { response -> RootUtil.ABHIToast(JSONObject(response).getString("message")) },
            WishListErrorListener)
        // Queued under TAG, like the list load.
        SupplyApply.getInstance().addToRequestQueue(request, TAG)
    }

    companion object {
        /**
         * The Volley queue tag for this screen's requests.
         */
        const val TAG = "Wishlist"
    }
}
