/*
 * Shows the store home screen: a horizontal strip of categories, with a larger image and the name
 * of the selected one, and links that open that category's list. onViewCreated sets up the strip
 * and starts loading 100 ms later. CatLiveDataCall then observes the ViewModel's category list,
 * fills the adapter and swaps the loading indicator for the content. Taps and scrolling both
 * select through setclickView, which stores the chosen id and name for the browse and image links
 * and writes the category's background colour to Config.mColorBar. The hosting activity must
 * implement DynamicToolbar.
 */
package com.dravitec.supplyapply.ui.store

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.dravitec.supplyapply.DynamicToolbar
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.StoreModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.GlideApp
import kotlinx.android.synthetic.main.fragment_home.view.*

class HomeFragment : Fragment() {

    companion object {
        fun newInstance() = HomeFragment()
    }

    private lateinit var viewModel: HomeViewModel
    private lateinit var mAdapter: StoreAdaptor
    // Both stay null until setclickView first runs, and until then the browse and image links pass
    // null values in their bundle.
    private var catid: String? = null
    private var catname: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        // All wiring happens in onViewCreated, where viewLifecycleOwner is available for the
        // LiveData observers.
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(home: View, savedInstanceState: Bundle?) {
        super.onViewCreated(home, savedInstanceState)

        viewModel = ViewModelProvider(this).get(HomeViewModel::class.java)


        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed, even if the
        // fragment lives on.
        viewModel.text.observe(viewLifecycleOwner, HomeTextObserver(home))

        //Category RecyclerView
        home.categoryrecycler.apply {
            // Horizontal and not reversed, so position 0 sits at the start edge.
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            itemAnimator = DefaultItemAnimator()
            setHasFixedSize(true)
            mAdapter = StoreAdaptor()
            adapter = mAdapter
        }

        // Loading starts 100 ms later on the main looper, unless the view is gone by then; the try
        // covers only the posting, not errors thrown inside CatLiveDataCall.
        try {
            Handler().postDelayed({
                if (view != null) CatLiveDataCall(home)
            }, 100)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // A tap selects the tapped position, just as scrolling does below.
        home.categoryrecycler.addOnItemClickListener(object : StoreAdaptor.OnItemClickListener {
            override fun onItemClicked(position: Int, view: View) {
                setclickView(home, position)

            }

        })

        // The browse link and the category image open the same list with the same bundle, built
        // from the selection at the moment of the tap.
        home.categorybrowse.setOnClickListener { view: View? ->

            val bundle = bundleOf(
                "catid" to catid,
                "catname" to catname
            )

            view!!.findNavController()
                .navigate(R.id.action_nav_home_to_nav_categorylist, bundle)
        }

        home.categoryimage.setOnClickListener { view: View? ->

            val bundle = bundleOf(
                "catid" to catid,
                "catname" to catname
            )

            view!!.findNavController()
                .navigate(R.id.action_nav_home_to_nav_categorylist, bundle)
        }

        // Each scroll step re-selects the first fully visible item. When no item is fully visible
        // (NO_POSITION) the selection stays as it was.
        home.categoryrecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast is to a nullable type, so a RecyclerView with no layout manager is
                // skipped rather than throwing.
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager?
                if (linearLayoutManager != null && linearLayoutManager.findFirstCompletelyVisibleItemPosition() != RecyclerView.NO_POSITION) {
                    setclickView(
                        home,
                        linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                    )
                }
            }

        })

        (activity as DynamicToolbar).updateStatusBarColor("", false)
        (activity as DynamicToolbar).hideBottomNavigationView(false)


    }


    // position must be a valid index in the adapter's current list. Every call overwrites the
    // shown name and image, catid, catname and the shared colour.
    private fun setclickView(view: View, position: Int) {
        val obj: StoreModel = mAdapter.getItem(position)
        view.categoryname.text = obj.name
        catid = obj.categoryId
        catname = obj.name


        // Loads the thumbnail as a bitmap with a cross-fade, fit-centred. On a load error it shows
        // the placeholder, and Glide picks the disk cache strategy per source.
        GlideApp.with(requireContext()).asBitmap()
            .load(obj.thumb)
            .error(R.drawable.ic_sp_placeholder)
            .transition(BitmapTransitionOptions.withCrossFade())
            .apply(RequestOptions.fitCenterTransform())
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(view.categoryimage)

        // Config.mColorBar is shared state outside this fragment. The latest selection wins,
        // including selections made by scrolling.
        Config.mColorBar = obj.backgroundColor

    }

    // Shows the loading state, then takes every list the ViewModel emits. The progress indicator
    // is hidden after each emission, even an empty one.
    private fun CatLiveDataCall(view: View) {
        showProgress(view, true)
        viewModel.allCategories.observe(viewLifecycleOwner, Observer<List<StoreModel>> { t ->
            if (t.isNotEmpty()) {
                // Snapping aligns an item to the start edge after a fling. That item becomes the
                // first fully visible one, so the scroll listener selects it.
                val snapHelper = GravitySnapHelper(Gravity.START)
                snapHelper.attachToRecyclerView(view.categoryrecycler)
            }

            mAdapter.submitList(t as MutableList<StoreModel>)
            showProgress(view, false)

        })

    }

    // On API 21 and above, both views get their target visibility at once and then fade. For show
    // = true the container goes GONE with alpha heading to 0, while the loading view becomes
    // VISIBLE with alpha heading to 1. The listeners get the view and the flag.
    private fun showProgress(view: View, show: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)
            view.homecontainer.visibility = if (show) View.GONE else View.VISIBLE

            view.homecontainer.animate().setDuration(shortAnimTime.toLong()).alpha(
                (if (show) 0 else 1).toFloat()
            ).setListener(HomeContainerFadeListener(view, show))

            view.homeloading.visibility = if (show) View.VISIBLE else View.GONE

            view.homeloading.animate().setDuration(shortAnimTime.toLong()).alpha(
                (if (show) 1 else 0).toFloat()
            ).setListener(LoadingFadeListener(view, show))

        } else {
            // Below API 21 the views switch instantly, without animation.
            view.homeloading.visibility = if (show) View.VISIBLE else View.GONE

            view.homecontainer.visibility = if (show) View.GONE else View.VISIBLE
        }
    }

    // A member extension, so it can be called only inside this fragment. It wraps the RecyclerView
    // and the callback in a child attach-state listener.
    fun RecyclerView.addOnItemClickListener(onClickListener: StoreAdaptor.OnItemClickListener) {
        this.addOnChildAttachStateChangeListener(ItemClickAttachListener(this, onClickListener))
    }

}
