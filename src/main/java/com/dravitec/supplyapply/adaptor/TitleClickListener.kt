package com.dravitec.supplyapply.adaptor

import android.view.View
import com.dravitec.supplyapply.model.DODProduct
import com.dravitec.supplyapply.model.SProduct
import com.dravitec.supplyapply.stuff.RootUtil

/**
 * A tap on a product's title shows its full name.
 */
class TitleClickListener(private val title: String) : View.OnClickListener {

    constructor(item: SProduct) : this(item.name)

    constructor(item: DODProduct) : this(item.name)

    override fun onClick(v: View?) {
        RootUtil.ABHIToast(title)
    }
}
