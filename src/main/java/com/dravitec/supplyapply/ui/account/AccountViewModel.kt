package com.dravitec.supplyapply.ui.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The account screen's message (the server's answer or an error), shown in txt_setaccount.
 */
class AccountViewModel : ViewModel() {

    val _text = MutableLiveData<String>()
    val text: LiveData<String> = _text
}
