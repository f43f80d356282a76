package com.dravitec.supplyapply.ui.store

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Gives every row attached to [recyclerView] a click handler that reports the row's adapter position. */
class ItemClickAttachListener(
    private val recyclerView: RecyclerView,
    private val onClickListener: StoreAdaptor.OnItemClickListener
) : RecyclerView.OnChildAttachStateChangeListener {

    override fun onChildViewAttachedToWindow(view: View) {
        view.setOnClickListener {
            onClickListener.onItemClicked(recyclerView.getChildViewHolder(view).adapterPosition, view)
        }
    }

    override fun onChildViewDetachedFromWindow(view: View) {
    }
}
