/*
 * Home's shared state. The mutable LiveData let writers set a new title or cart count, and
 * observers watch the read-only views of them.
 */
package com.dravitec.supplyapply.stuff

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Home's toolbar title and cart count.
 */
class HomeBadgeModel : ViewModel() {
    val _abhiTitle = MutableLiveData<String>()
    val abhiTitle: LiveData<String> = _abhiTitle

    val _cartcount = MutableLiveData<Int>()
    val cartcount: LiveData<Int> = _cartcount
}
