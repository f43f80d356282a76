/*
 * Pages a list of image URLs. Each page is inflated from image_page_item and gets its image loaded
 * by Glide with a placeholder. The page view itself is the key object that ViewPager tracks, and
 * destroyItem removes that same view.
 */
package com.dravitec.supplyapply.stuff.image_stuff

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.stuff.GlideApp
import kotlinx.android.synthetic.main.image_page_item.view.*

/** One page per image URL. */
class ImagePageAdaptor(private val context: Context?, private val images: List<String>) : PagerAdapter() {

    override fun getCount(): Int = images.size

    // This holds because instantiateItem returns the page view itself.
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = LayoutInflater.from(container.context).inflate(R.layout.image_page_item, container, false)
        // A null context falls back to the container's context.
        GlideApp.with(context ?: container.context)
            .load(images[position])
            .placeholder(R.drawable.ic_sp_placeholder)
            .into(page.page_image)
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
