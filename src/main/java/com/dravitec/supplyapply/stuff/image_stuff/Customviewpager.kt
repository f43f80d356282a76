/*
 * Adds tap reporting to a ViewPager. Every touch event is also fed to a GestureDetector, and a
 * single tap calls the listener with the page showing at that moment.
 */
package com.dravitec.supplyapply.stuff.image_stuff

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

/** A ViewPager that reports a tap on its current page. */
class Customviewpager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    interface OnItemClickListener {
        fun onItemClicked(view: View, position: Int)
    }

    private var itemClickListener: OnItemClickListener? = null

    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            itemClickListener?.onItemClicked(this@Customviewpager, currentItem)
            // Returning true does not consume the event, because dispatchTouchEvent ignores the
            // detector's result.
            return true
        }
    })

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        tapDetector.onTouchEvent(ev)
        // The detector only watches. Passing the event on keeps swiping and the pages' own touch
        // handling working.
        return super.dispatchTouchEvent(ev)
    }
}
