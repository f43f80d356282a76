package com.dravitec.supplyapply.ui.store

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import kotlinx.android.synthetic.main.fragment_home.view.*

/** At the end of the fade the Store's spinner is visible while loading, gone otherwise. */
class LoadingFadeListener(private val view: View, private val show: Boolean) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.homeloading.visibility = if (show) View.VISIBLE else View.GONE
    }
}
