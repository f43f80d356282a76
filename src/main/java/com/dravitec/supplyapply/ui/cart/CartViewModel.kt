package com.dravitec.supplyapply.ui.cart

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The cart screen's message (empty cart, server or network error), shown in txt_cart.
 */
class CartViewModel : ViewModel() {

    val _text = MutableLiveData<String>()
    val text: LiveData<String> = _text
}
