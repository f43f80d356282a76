/*
 * Shows cart rows in a RecyclerView. similarList swaps in the list, and each bind fills one
 * checkout_item row from a CartProduct and loads its thumb with Glide. The list passed in is kept
 * by reference, so later changes to it appear on the next bind.
 */
package com.dravitec.supplyapply.ui.cart

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.CartProduct
import com.dravitec.supplyapply.stuff.GlideApp
import com.dravitec.supplyapply.stuff.RootUtil
import kotlinx.android.synthetic.main.checkout_item.view.*

/**
 * The cart's rows: thumb, name, chosen option, quantity, unit price and line total.
 */
class CheckOutAdapter : RecyclerView.Adapter<CheckOutAdapter.Viewholder>() {

    // Starts empty, so the adapter reports zero rows before the first similarList call.
    private var data: MutableList<CartProduct> = mutableListOf()

    // Replaces the rows; the caller notifies the adapter.
    fun similarList(cartList: MutableList<CartProduct>) {
        data = cartList
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.checkout_item, parent, false)
        return Viewholder(v)
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        val product = data[position]
        val itemView = holder.itemView
        // The name goes through fromHtml, so any markup in it renders as styled text rather than
        // raw tags.
        itemView.checkout_name.text = RootUtil.fromHtml(product.name)
        itemView.checkout_option.text = product.option
        itemView.checkout_quantity.text = "Qty: " + product.quantity
        itemView.checkout_price.text = product.price
        itemView.checkout_total.text = product.total
        // The placeholder shows while the image loads, and the logo shows if the load fails.
        GlideApp.with(itemView.context)
            .load(product.thumb)
            .placeholder(R.drawable.ic_sp_placeholder)
            .error(R.drawable.ic_logo)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(itemView.checkout_thumb)
    }

    class Viewholder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
