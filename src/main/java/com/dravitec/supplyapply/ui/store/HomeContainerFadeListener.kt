package com.dravitec.supplyapply.ui.store

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import kotlinx.android.synthetic.main.fragment_home.view.*

/** At the end of the fade the Store's content is gone while loading, visible otherwise. */
class HomeContainerFadeListener(private val view: View, private val show: Boolean) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.homecontainer.visibility = if (show) View.GONE else View.VISIBLE
    }
}
