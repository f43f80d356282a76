/*
 * Shows category or sub-category cards, each with a name and an image loaded by Glide. submitList
 * swaps in the given list and redraws every row. getItem reads the current list for both binding
 * and the screens' click handlers, so a click position must be valid in that list. Clicks are not
 * set here: screens implement OnItemClickListener and wire it through ItemClickAttachListener.
 */
package com.dravitec.supplyapply.ui.store

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.StoreModel
import com.dravitec.supplyapply.stuff.GlideApp
import kotlinx.android.synthetic.main.store_item.view.*

/**
 * Category (or sub-category) cards: image and name. Taps come through [OnItemClickListener].
 */
class StoreAdaptor : RecyclerView.Adapter<StoreAdaptor.StoreViewHolder>() {

    // Empty until the first submitList, so an unloaded grid shows nothing.
    private var data = mutableListOf<StoreModel>()

    // The list is kept by reference; mutating it afterwards changes the data without notifying the
    // view.
    fun submitList(list: MutableList<StoreModel>) {
        data = list
        notifyDataSetChanged()
    }

    // Throws IndexOutOfBoundsException for any position outside the list, including
    // RecyclerView.NO_POSITION (-1).
    fun getItem(position: Int): StoreModel = data[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreViewHolder {
        return StoreViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.store_item, parent, false))
    }

    override fun onBindViewHolder(holder: StoreViewHolder, position: Int) {
        val item = getItem(position)
        holder.itemView.store_name.text = item.name
        // The same placeholder stands in while loading and on error; AUTOMATIC lets Glide choose
        // what to keep in its disk cache.
        GlideApp.with(holder.itemView.context)
            .load(item.thumb)
            .apply(RequestOptions().placeholder(R.drawable.ic_sp_placeholder).error(R.drawable.ic_sp_placeholder)
                .fitCenter().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
            .into(holder.itemView.store_image)
    }

    override fun getItemCount(): Int = data.size

    class StoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Implemented by the screens that show these cards, which receive the row's adapter position
    // and view.
    interface OnItemClickListener {
        fun onItemClicked(position: Int, view: View)
    }
}
