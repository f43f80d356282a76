/*
 * Handles the product detail response for ProductFragment. It always hides the spinner first, then
 * parses the JSON. When "success" is "true" and "data" is present and not null, Gson maps data
 * into a ProductDescModel stored in the fragment's product field. The listener then fills the
 * title, model, prices, stock, wishlist icon, description, image pager and similar-products list
 * from that model. A failure flag or a parse error shows the message in txt_pderror. A success
 * writes the message but keeps that view hidden.
 */
package com.dravitec.supplyapply.ui.product

import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.ProductDescModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.image_stuff.Customviewpager
import com.dravitec.supplyapply.stuff.image_stuff.ImagePageAdaptor
import com.dravitec.supplyapply.stuff.image_stuff.ZoomOutPageTransformer

import org.json.JSONException
import org.json.JSONObject

/**
 * Writes the fragment's product, viewAdapter and viewModel text, and looks up every view inside
 * root.
 */
internal class ProductResponseListener(private val productFragment: ProductFragment,private val root: View) : Response.Listener<String> {
    override fun onResponse(response: String) {
        productFragment.showProgress(false,root)
        Log.d(ProductFragment.TAG, "Response is: " + Config.END_POINTS+" "+ productFragment.finalcatid +" "+response)
        try {
            val resp = JSONObject(response)
            if (resp.getString("success") == "true") {
                if (resp.has("data")) {
                    if (!resp.isNull("data")) {
                        // getString returns the data object as JSON text, which Gson then parses
                        // again into the model.
                        val products: String =  resp.getString("data")
                        val gson = GsonBuilder().serializeNulls().create()
                        productFragment.product=gson.fromJson(products, ProductDescModel::class.java)
                        // Gson can return null, for example for empty data text. In that case the
                        // views keep their layout defaults.
                        if (productFragment.product!=null) {
                            root.findViewById<TextView>(R.id.pdesc_title).text = productFragment.product!!.name
                            root.findViewById<TextView>(R.id.pdesc_model).text =
                                productFragment.product!!.model
                            // Products with options get prices from their option values, matched
                            // by name against the by_piece and by_case strings.
                            if (productFragment.product!!.optionsAvailable) {
                                // For a product with options, each price comes from the option
                                // value whose name equals the by_piece or by_case string. If
                                // several values share a name, the last one wins. For example, a
                                // by_piece value priced "5.00" shows as "CDN 5.00 /pc".
                                if (productFragment.product!!.options.productOptionValue != null
                                    && !productFragment.product!!.options.productOptionValue.isEmpty()
                                ) {
                                    for (apptitem in productFragment.product!!.options.productOptionValue) {
                                        if (apptitem.name.equals(root.context.getString(R.string.by_piece)))
                                            root.findViewById<TextView>(R.id.pdesc_pricepc).text =
                                                RootUtil.fromHtml("CDN&nbsp;<font color='#F2A7BB'><big><b>" + apptitem.price + "</b></big></font>&nbsp;/pc")
                                        if (apptitem.name.equals(root.context.getString(R.string.by_case)))
                                            root.findViewById<AppCompatTextView>(R.id.pdesc_pricecase).text =
                                                RootUtil.fromHtml("CDN&nbsp;<font color='#F2A7BB'><big><b>" + apptitem.price + "</b></big></font>&nbsp;/case")
                                    }
                                }
                            } else {
                                // For a product without options, the toggle and the per-piece
                                // price are set to INVISIBLE, which keeps their layout space. The
                                // plain product price is shown in the case price view without a
                                // unit.
                                root.findViewById<AppCompatTextView>(R.id.pdesc_BycasePc).visibility =
                                    View.INVISIBLE
                                root.findViewById<TextView>(R.id.pdesc_pricepc).visibility =
                                    View.INVISIBLE
                                root.findViewById<AppCompatTextView>(R.id.pdesc_pricecase).text =
                                    RootUtil.fromHtml("CDN&nbsp;<font color='#F2A7BB'><big><b>" + productFragment.product!!.price + "</b></big></font>&nbsp;")
                            }
                            root.findViewById<TextView>(R.id.pdesc_stock).text =
                                productFragment.product!!.stock

                            // The icon reflects the wishlist state the server reported at load
                            // time.
                            if (productFragment.product!!.onWishList)
                                root.findViewById<AppCompatImageView>(R.id.pdesc_wishlist).setBackgroundResource(
                                    R.drawable.ic_added_wishlist
                                )
                            else
                                root.findViewById<AppCompatImageView>(R.id.pdesc_wishlist).setBackgroundResource(
                                    R.drawable.ic_wishlist
                                )

                        // The description is rendered as HTML through RootUtil.fromHtml.
                        root.findViewById<TextView>(R.id.pdesc_uselist).text = RootUtil.fromHtml(productFragment.product!!.description)

                            // Two parallel lists: thumbnails go to the pager, and popup URLs are
                            // looked up by the same page index when a page is tapped.
                            val vCatFullList: MutableList<String> = ArrayList()
                            val vCatFullListReveal: MutableList<String> = ArrayList()
                            if ( productFragment.product!!.images != null
                                && !productFragment.product!!.images.isEmpty()
                            ) {
                                for (appitem in  productFragment.product!!.images) {
                                    vCatFullList.add(appitem.thumb)
                                    vCatFullListReveal.add(appitem.popup)
                                }
                                val viewPager: Customviewpager = root.findViewById(R.id.pdesc_images)
                                val adap =
                                    ImagePageAdaptor(productFragment.context,vCatFullList )
                                viewPager.setPageTransformer(true, ZoomOutPageTransformer())
                                viewPager.adapter = adap

                                viewPager.setOnItemClickListener(object :
                                    Customviewpager.OnItemClickListener {
                                    override fun onItemClicked(view: View, position: Int) {
                                        // A dialog opens only if the tapped position has a popup
                                        // URL and that URL starts with "http".
                                        if (vCatFullListReveal.size > position && vCatFullListReveal[position].startsWith(
                                                "http"
                                            )
                                        ) {
                                            // The dialog is shown through the fragment's parent
                                            // fragment manager, under the tag "fragment_alert".
                                            val fm = productFragment.parentFragmentManager

                                            ImageViewDialog(vCatFullListReveal[position]).show(
                                                fm,
                                                "fragment_alert"
                                            )
                                        }
                                    }
                                })
                            }

                            if (productFragment.product!!.similarProducts.isNotEmpty()) {
                                root.findViewById<TextView>(R.id.similiar_inst).visibility =
                                    View.VISIBLE
                                root.findViewById<RecyclerView>(R.id.similiar_recycler).visibility =
                                    View.VISIBLE
                                val recyclerView: RecyclerView = root.findViewById(R.id.similiar_recycler)
                                // Items are laid out vertically, not reversed.
                                val horizontalLayoutManager =
                                    LinearLayoutManager(productFragment.mContext, RecyclerView.VERTICAL, false)
                                recyclerView.layoutManager = horizontalLayoutManager
                                // one snap helper per list; a second helper on the same list would throw
                                val snapHelper = GravitySnapHelper(Gravity.START)
                                recyclerView.itemAnimator = DefaultItemAnimator()
                                recyclerView.setHasFixedSize(true)
                                // A new adapter replaces any earlier one each time a response is
                                // handled.
                                productFragment.viewAdapter = SimilarAdapter()
                                recyclerView.adapter = productFragment.viewAdapter
                                // similarList is called once per similar product with a one-item
                                // list, and notifyDataSetChanged follows each call.
                                for (appitem in productFragment.product!!.similarProducts) {
                                    productFragment.viewAdapter.similarList(listOf(appitem))
                                    snapHelper.attachToRecyclerView(
                                        root.findViewById(
                                            R.id.similiar_recycler
                                        )
                                    )
                                    productFragment.viewAdapter.notifyDataSetChanged()
                                }
                            } else {
                                root.findViewById<TextView>(R.id.similiar_inst).visibility =
                                    View.GONE
                                root.findViewById<RecyclerView>(R.id.similiar_recycler).visibility =
                                    View.GONE
                            }

                        }
                    }
                }
                // On success the message is written to the view model, but txt_pderror is set to
                // GONE, so the message stays hidden.
                productFragment.viewModel._text.setValue(resp.getString("message"))
                root.findViewById<TextView>(R.id.txt_pderror).visibility=View.GONE

            } else {
                // A failure flag shows the server message both as a toast and in the visible error
                // text.
                RootUtil.ABHIToast(resp.getString("message"))
                productFragment.showProgress(false,root)
                productFragment.viewModel._text.setValue(resp.getString("message"))
                root.findViewById<TextView>(R.id.txt_pderror).visibility=View.VISIBLE
            }
        } catch (e: JsonParseException) {
            productFragment.showProgress(false,root)
            productFragment.viewModel._text.setValue(e.localizedMessage)
            root.findViewById<TextView>(R.id.txt_pderror).visibility=View.VISIBLE
        } catch (e: JSONException) {
            productFragment.showProgress(false,root)
            productFragment.viewModel._text.setValue(e.localizedMessage)
            root.findViewById<TextView>(R.id.txt_pderror).visibility=View.VISIBLE
        }
    }

}
