package com.dravitec.supplyapply.ui.deals

import android.view.View
import kotlinx.android.synthetic.main.dod_products_item.view.*
import kotlin.jvm.internal.Ref

/**
 * Adds one to the row's quantity and shows it in dod_qtyupdate.
 */
class IncreaseClickListener(
    private val quantity: Ref.IntRef,
    private val holder: DODProductAdaptor.CatProductModelViewholder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        quantity.element++
        holder.itemView.dod_qtyupdate.text = quantity.element.toString()
    }
}
