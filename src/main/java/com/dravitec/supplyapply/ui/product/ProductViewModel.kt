package com.dravitec.supplyapply.ui.product

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Holds the product screen's message (shown in txt_pderror). */
class ProductViewModel : ViewModel() {
    val _text = MutableLiveData<String>()
}
