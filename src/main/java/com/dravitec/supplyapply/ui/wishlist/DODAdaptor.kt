/*
 * A RecyclerView adapter that shows wish-list products in the cat_product_item layout and lets
 * each row send an add-to-cart request. The caller hands in the list with submitList, and getItem,
 * removeItem and restoreItem read or edit that same list. Binding a row fills its labels and image
 * and attaches click listeners. Those listeners share a quantity and a case/piece mode that live
 * only for that bind. Clicking cart_remove resolves the product's option ids from that mode and
 * calls addInCart, which queues a Volley POST and shows the server's reply as a toast.
 */
package com.dravitec.supplyapply.ui.wishlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.WishListModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.GlideApp
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.dravitec.supplyapply.ui.product.AddCartErrorListener
import kotlinx.android.synthetic.main.cat_product_item.view.*

class DODAdaptor : RecyclerView.Adapter<DODAdaptor.Viewholder>() {
    companion object {
        private const val TYPE_CATPRODUCT = 0
        private const val TYPE_WISHLIST = 1
        private const val TYPE_DOD = 2
    }

    // Backing list for every method here; row positions are indexes into it.
    private var data: MutableList<WishListModel> = mutableListOf()
    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.cat_product_item, parent, false)
        return Viewholder(v)
    }

    // Keeps a reference to the caller's list rather than a copy, and sends no change notification,
    // so the caller refreshes the adapter itself.
    fun submitList(wishList: MutableList<WishListModel>) {
        data = wishList
    }

    // Throws IndexOutOfBoundsException for a position outside the list.
    fun getItem(position: Int): WishListModel {
        return data[position]
    }
    // Together with restoreItem this lets a removed row be put back: passing the same item and
    // position reinserts it where it was.
    fun removeItem(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
    }

    fun restoreItem(item: WishListModel, position: Int) {
        // The position may equal the list size (append) but not exceed it.
        data.add(position, item)
        notifyItemInserted(position)
    }
    // Recycled holders get fresh listeners on each bind, which replace the ones from the previous
    // product.
    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        val product = data[position]
        // These values live only for this bind and are captured by the listeners below, so
        // quantity and mode start over whenever the row is rebound, and so do their labels.
        var qty = 1
        var byCase = true
        var option_id: String? = null
        var q_option_id: String? = null
        val itemView = holder.itemView
        itemView.cart_qtyupdate.text = qty.toString()
        itemView.cart_updateqty.text = itemView.context.getString(R.string.by_case)
        itemView.cart_updateqty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_by_case, 0, 0)
        itemView.cart_product_title.text = product.name
        itemView.cart_p_model.text = product.modelNo
        itemView.cart_casepc.text = product.stockStatus
        GlideApp.with(itemView.context)
            .load(product.thumb)
            .placeholder(R.drawable.ic_sp_placeholder)
            .error(R.drawable.ic_logo)
            .thumbnail(0.1f).centerCrop()
            .apply(RequestOptions.fitCenterTransform())
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(itemView.checkout_product_image)
        // With options, the per-piece label takes the price of the value whose name matches the
        // localized by_piece string. The case label is rewritten with the same text for every
        // value. For example, price 12.50 shows as CDN$ 12.50 /case.
        if (product.optionsAvailable) {
            itemView.cart_updateqty.visibility = View.VISIBLE
            for (opt in product.options) {
                for (ppopv in opt.productOptionValue) {
                    if (ppopv.name == itemView.context.getString(R.string.by_piece)) {
                        itemView.cart_priceuint.text=RootUtil.fromHtml("CDN$"+"&nbsp;&nbsp;<font color='#F2A7BB'><big><b>"+ppopv.price+"</b></big></font>&nbsp;/pc")
                    }
                    itemView.cart_price.text=RootUtil.fromHtml("CDN$"+"&nbsp;&nbsp;<font color='#F2A7BB'><big><b>"+product.price+"</b></big></font>&nbsp;/case")
                }
            }
        } else {
            // Without options the mode toggle is hidden. This label carries no unit suffix, and
            // the cart request gets empty option ids.
            itemView.cart_price.text=RootUtil.fromHtml("CDN"+"&nbsp;&nbsp;<font color='#F2A7BB'><big><b>"+product.price+"</b></big></font>&nbsp;")
            itemView.cart_updateqty.visibility = View.GONE
        }
        // INVISIBLE rather than GONE, so the wishlist icon still takes up its layout space.
        itemView.cat_wishlist.visibility = View.INVISIBLE
        itemView.cart_increase.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                qty++
                holder.itemView.cart_qtyupdate.text = qty.toString()
            }
        })
        itemView.cart_decrease.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Quantity never drops below 1, so the decrease button does nothing at 1.
                if (qty > 1) {
                    qty--
                    holder.itemView.cart_qtyupdate.text = qty.toString()
                }
            }
        })
        itemView.cart_product_title.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                RootUtil.ABHIToast(product.name)
            }
        })
        // Toggles between ordering by piece and by case
        itemView.cart_updateqty.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                itemView.cart_updateqty.text=""
                if (byCase) {
                    itemView.cart_updateqty.text = itemView.context.getString(R.string.by_piece)
                    byCase = false
                    itemView.cart_updateqty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_by_piece, 0, 0)
                } else {
                    itemView.cart_updateqty.text = itemView.context.getString(R.string.by_case)
                    byCase = true
                    itemView.cart_updateqty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_by_case, 0, 0)
                }
            }
        })

        // This click adds the product to the cart. It does not touch the adapter's list. The
        // quantity is read back from the label text, so two increases send "3".
        itemView.cart_remove.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                try {
                    if (product.optionsAvailable) {
                        for (opt in product.options) {
                            // Overwritten for each option group, so after the loop it holds the
                            // last group's id.
                            option_id = opt.productOptionId
                            q_option_id = null
                            for (ppopv in opt.productOptionValue) {
                                // While byCase is true the "By Case" value id is chosen,
                                // otherwise the "By Piece" one. If several values share a name, the
                                // last one wins.
                                if (byCase&&ppopv.name=="By Case") {
                                    q_option_id = ppopv.productOptionValueId
                                }
                                if (!byCase&&ppopv.name=="By Piece") {
                                    q_option_id = ppopv.productOptionValueId
                                }
                            }
                        }
                        // One cart request, with the last option group's ids; q_option_id is
                        // cleared for each group, so no earlier group's id is reused.
                        if (!option_id.isNullOrEmpty() && !q_option_id.isNullOrEmpty() ) {
                            // The emptiness checks just above guarantee both values are non-null
                            // here.
                            addInCart(itemView, product.productId, itemView.cart_qtyupdate.text.toString(), option_id!!, q_option_id!!)
                        } else {
                            RootUtil.ABHIToast("product by case/pc id not found or null, try after some time")
                        }
                    }else{
                        // Products without options post empty strings for both option fields.
                        addInCart(itemView, product.productId, itemView.cart_qtyupdate.text.toString(), "", "")
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        })
    }
    // Needs a stored customer id. When SupplyApplyPref has none, it shows a toast and sends
    // nothing. Otherwise it POSTs to the cart/add endpoint under Config.END_POINTS. The response
    // body is shown as a toast, and failures go to AddCartErrorListener.
    fun addInCart(view: View, proid: String, pqty: String, pbyoptionsid: String, pbyoptionsvalueid: String) {
        val cust_id: String?
        if (SupplyApplyPref.GETUSERID() != null) {
            cust_id = SupplyApplyPref.GETUSERID()
        } else {
            RootUtil.ABHIToast("Something wrong---- customer id not found")
            return
        }
        val addcartrequest = object : StringRequest(
            Request.Method.POST,
            Config.END_POINTS + "cart/add",
            Response.Listener<String> { response ->
                Toast.makeText(view.context, response, Toast.LENGTH_SHORT).show()
            },
            AddCartErrorListener
        ) {
            // Volley form-encodes this map as the POST body. The customer id was checked non-null
            // before the request was built.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["customer_id"] = cust_id!!
                params["product_id"] = proid
                params["quantity"] = pqty
                params["option_id"] = pbyoptionsid
                params["option_value_id"] = pbyoptionsvalueid
                return params
            }
        }
        // Allows 9000 ms for the first attempt, with Volley's default retry count and backoff
        // multiplier.
        addcartrequest.retryPolicy = DefaultRetryPolicy(
            9000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // Sends the request through the app-wide queue. It runs asynchronously, and Volley
        // delivers the listeners on the main thread.
        SupplyApply.getInstance().addToRequestQueue(addcartrequest)
    }
    // Holds no view references; binding reaches the views through the synthetic properties on
    // itemView.
    class Viewholder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
