package com.dravitec.supplyapply.ui.store

import android.view.View
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.fragment_home.view.*

/** Shows the Store's message (a failed category load) in text_home. */
class HomeTextObserver(private val home: View) : Observer<String> {
    override fun onChanged(t: String?) {
        home.text_home.text = t
        home.text_home.visibility = View.VISIBLE
    }
}
