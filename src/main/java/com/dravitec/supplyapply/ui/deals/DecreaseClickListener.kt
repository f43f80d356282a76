package com.dravitec.supplyapply.ui.deals

import android.view.View
import kotlinx.android.synthetic.main.dod_products_item.view.*
import kotlin.jvm.internal.Ref

/**
 * Takes one from the row's quantity, keeping it at 1 or more, and shows it in dod_qtyupdate.
 */
class DecreaseClickListener(
    private val quantity: Ref.IntRef,
    private val holder: DODProductAdaptor.CatProductModelViewholder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (quantity.element > 1) {
            quantity.element--
            holder.itemView.dod_qtyupdate.text = quantity.element.toString()
        }
    }
}
