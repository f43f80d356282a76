/*
 * Lists similar products, each with a thumbnail, name and price. Rows come from an internal list
 * that similarList only ever grows. It does not notify the RecyclerView, so the items must be
 * added before the list is first drawn, or the caller must trigger a refresh.
 */
package com.dravitec.supplyapply.ui.product

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.RecentViewed
import com.dravitec.supplyapply.stuff.GlideApp
import com.dravitec.supplyapply.stuff.RootUtil
import kotlinx.android.synthetic.main.similar_product_item.view.*

/** The product screen's similar products: thumb, name and price. */
class SimilarAdapter : RecyclerView.Adapter<SimilarAdapter.SimilarHolder>() {

    // Owned by the adapter; callers only add to it through similarList.
    private val items: MutableList<RecentViewed> = ArrayList()

    /** Appends the given products to the rows. */
    fun similarList(list: List<RecentViewed>) {
        // Appends rather than replaces: calling twice with the same three products gives six rows.
        items.addAll(list)
    }

    class SimilarHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimilarHolder =
        SimilarHolder(LayoutInflater.from(parent.context).inflate(R.layout.similar_product_item, parent, false))

    override fun onBindViewHolder(holder: SimilarHolder, position: Int) {
        val item = items[position]
        holder.itemView.similar_name.text = item.name
        /**
         * For a price of 12.50 the HTML handed to RootUtil.fromHtml is CDN&nbsp;<font
         * color='#F2A7BB'><b>12.50</b></font>, with the price in bold and coloured.
         */
        holder.itemView.similar_price.text =
            RootUtil.fromHtml("CDN&nbsp;<font color='#F2A7BB'><b>" + item.price + "</b></font>")
        /**
         * Glide is tied to the row's context; the placeholder shows while the thumbnail loads.
         */
        GlideApp.with(holder.itemView.context)
            .load(item.thumb)
            .placeholder(R.drawable.ic_sp_placeholder)
            .into(holder.itemView.similar_thumb)
    }

    override fun getItemCount(): Int = items.size
}
