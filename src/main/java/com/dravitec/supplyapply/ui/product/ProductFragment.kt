/*
 * Shows the detail screen for one product. onCreateView inflates the layout and posts a "product"
 * request. ProductResponseListener then fills the views and stores the parsed model in product.
 * The quantity stepper, the case/piece toggle, add-to-cart and wishlist handlers all read the
 * shared fields pdescqty, byview and product, so cart and wishlist actions only work after that
 * response has arrived. Errors reach the user through viewModel._text, which an observer copies
 * into txt_pderror.
 */
package com.dravitec.supplyapply.ui.product

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionInflater

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.google.android.material.button.MaterialButton
import com.dravitec.supplyapply.DynamicToolbar
import com.dravitec.supplyapply.Home
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.ToolbarTitleListener
import com.dravitec.supplyapply.model.ProductDescModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref

import kotlinx.android.synthetic.main.product_fragment.view.*

import org.json.JSONException
import org.json.JSONObject

class ProductFragment : Fragment() {

    /**
     * Quantity sent to the cart and shown in pdesc_qtyupdate. It starts at 1, the decrease handler
     * never takes it below 1, and the increase handler has no upper limit.
     */
    private var pdescqty : Int = 1

    /**
     * Created in onCreateView and also written by ProductResponseListener, so it must exist before
     * the request is queued.
     */
    internal lateinit var viewModel: ProductViewModel
    /**
     * Holds the "finalcatid" argument, or "" when the key is missing. Here it is only written to
     * the response log.
     */
    internal var finalcatid : String? =null
    private var finalcatname : String? =null
    /**
     * Option id and option value id for add-to-cart. Both are recomputed on every tap from
     * product.options.
     */
    private var optid : String? =null
    private var optvalueid : String? =null
    /**
     * True while the by-case label is selected on pdesc_BycasePc. Add-to-cart uses it to decide
     * which option value name to match.
     */
    private var byview : Boolean = true

    /**
     * Context kept from onAttach. ProductResponseListener uses it to build the layout manager for
     * the similar-products list.
     */
    var mContext: Context? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets a move enter transition. onCreateView runs later and replaces it with a 750 ms
        // ChangeBounds.
        setSharedElementEnterTransition(
            TransitionInflater.from(getContext())
                .inflateTransition(android.R.transition.move)
        );
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Both the shared-element enter and return transitions animate bounds changes over 750 ms.
        val changeBoundsTransition: Transition = ChangeBounds()
        changeBoundsTransition.setDuration(750)
        setSharedElementEnterTransition(changeBoundsTransition)
        val changeBounds = ChangeBounds()
        changeBounds.setDuration(750)
        setSharedElementReturnTransition(changeBounds)

        val root = inflater.inflate(R.layout.product_fragment, container, false)
       // The view model is scoped to this fragment. The observer is tied to viewLifecycleOwner, so
       // updates stop when the view is destroyed.
       viewModel = ViewModelProvider(this).get(ProductViewModel::class.java)
        viewModel._text.observe(viewLifecycleOwner, Observer {
            root.findViewById<TextView>(R.id.txt_pderror).text = it
        })

        // With no arguments, for example from newInstance(), finalcatid stays null and the title
        // and status bar are left unchanged.
        val bundle: Bundle? = arguments
        if (bundle != null) {
            finalcatid=bundle.getString("finalcatid","")
            (activity as ToolbarTitleListener).updateTitle(bundle.getString("finalcatname", ""))
            // The host activity must implement both ToolbarTitleListener and DynamicToolbar. An
            // empty mColorBar is passed on as "".
            if (Config.mColorBar!!.length>0){
                (activity as DynamicToolbar).updateStatusBarColor(Config.mColorBar!!,true)
            }else{
                (activity as DynamicToolbar).updateStatusBarColor("", true)
            }
        }

        try {
            // Shows the spinner before queuing the request. The success listener and the error
            // listener each hide it again.
            showProgress(true,root)
            val productRequest =
                ProductRequest(this,root,Request.Method.POST, Config.END_POINTS+"product",  ProductResponseListener(this,root),
                    Response.ErrorListener { error ->
                        showProgress(false,root)
                        // error.message may be null, and toString() then gives the text "null".
                        viewModel._text.setValue(error.message.toString())
                        root.findViewById<TextView>(R.id.txt_pderror).visibility= View.VISIBLE
                    })
            // 9000 ms initial timeout, with Volley's default retry count and backoff multiplier.
            productRequest.setRetryPolicy(DefaultRetryPolicy(9000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ))
            productRequest.setTag(TAG);
            SupplyApply.getInstance().addToRequestQueue(productRequest)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        root.findViewById<TextView>(R.id.pdesc_decrease).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Example: a quantity of 2 becomes 1, and a quantity of 1 stays 1.
                if (pdescqty > 1  && pdescqty!=0)
                    --pdescqty
                root.findViewById<TextView>(R.id.pdesc_qtyupdate).text = pdescqty .toString()
            }
        })
        root.findViewById<TextView>(R.id.pdesc_increase).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                  ++pdescqty
                root.findViewById<TextView>(R.id.pdesc_qtyupdate).text = pdescqty .toString()
            }
        })
        root.findViewById<AppCompatTextView>(R.id.pdesc_BycasePc).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                  // Flips the label, the icon and byview together, so the label shown always
                  // matches the option value that add-to-cart will choose.
                  if (byview){
                      root.findViewById<AppCompatTextView>(R.id.pdesc_BycasePc).text=""
                      root.findViewById<AppCompatTextView>(R.id.pdesc_BycasePc).text=getString(R.string.by_piece)
                      byview=false
                      root.findViewById<AppCompatTextView>(R.id.pdesc_BycasePc).setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_by_piece, 0, 0)
                  }else{
                      root.findViewById<AppCompatTextView>(R.id.pdesc_BycasePc).text=""
                      root.findViewById<AppCompatTextView>(R.id.pdesc_BycasePc).text=getString(R.string.by_case_set)
                      byview=true
                      root.findViewById<AppCompatTextView>(R.id.pdesc_BycasePc).setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ic_by_case, 0, 0)

                  }

            }
        })
        root.findViewById<MaterialButton>(R.id.pdesc_addtocart).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                try {
                    // Products with options need both ids to be found first. Products without
                    // options send empty option ids to addInCart.
                    if (product != null) {
                        if (product!!.optionsAvailable) {
                            optid = product!!.options.productOptionId
                            optvalueid = null
                            for (apptitem in product!!.options.productOptionValue) {
                                // The last option value whose name matches the string for the
                                // current byview state (true: the case label is shown) supplies
                                // optvalueid.
                                if (byview && apptitem.name.equals(getString(R.string.by_case)))
                                    optvalueid=apptitem.productOptionValueId
                                if (!byview && apptitem.name.equals(getString(R.string.by_piece)))
                                    optvalueid=apptitem.productOptionValueId
                            }

                            // optvalueid is cleared on each tap, so when no name matches now the
                            // toast shows. The request is sent only when both ids are non-empty.
                            if (optid==null || optid!!.length==0 || optvalueid==null || optvalueid!!.length==0)
                                RootUtil.ABHIToast("something wrong.., try after some time")
                            else
                                addInCart(product!!.productId,pdescqty.toString(),optid!!,optvalueid!!)
                        }else{
                            addInCart(product!!.productId,pdescqty.toString(),"","")
                        }
                    }else{
                        addInCart(product!!.productId,pdescqty.toString(),"","")
                    }
                }catch (e: Exception) {
                    e.printStackTrace()
                    // Before the product has loaded, product is null and the !! above throws.
                    RootUtil.ABHIToast("Something wrong.. product id null..")
                }

            }
        })
        root.findViewById<AppCompatImageView>(R.id.pdesc_wishlist).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                try {
                    if (product != null) {
                        // The wishlist can only be used once the product response has set product.
                        wishListAdd(product!!.productId,root)
                    }else{
                        RootUtil.ABHIToast("Something wrong.. product id null..")
                    }
                }catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
        return root
    }

     /**
      * Null until ProductResponseListener parses a successful response. It is also null when the
      * response has no data.
      */
     internal var product: ProductDescModel?=null
     /**
      * Assigned by ProductResponseListener only when there are similar products, so reading it
      * before then throws.
      */
     internal lateinit var viewAdapter: SimilarAdapter
     /**
      * show=true hides the detail container and shows the spinner, and show=false does the
      * reverse. On Lollipop and later, visibility is set first, then alpha fades over 200 ms and
      * visibility is set again when the fade ends. Older versions only switch visibility.
      */
     internal fun showProgress(show:Boolean,view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
             view.productdetailcontainer.visibility = if (show) View.GONE else View.VISIBLE
            view.productdetailcontainer.animate().setDuration(200)
                .alpha((if (show) 0 else 1).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        view.productdetailcontainer.visibility = if (show) View.GONE else View.VISIBLE
                    }
                })
            view.productdetailloading.visibility= if (show) View.VISIBLE else View.GONE
            view.productdetailloading.animate().setDuration(200).alpha((if (show)  1 else 0).toFloat()).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.productdetailloading.visibility= if (show) View.VISIBLE else View.GONE
                }
            })
        } else{
            view.productdetailloading.visibility= if (show) View.VISIBLE else View.GONE
            view.productdetailcontainer.visibility = if (show) View.GONE else View.VISIBLE
        }
    }





    /**
     * Posts the product id and the stored user id to "wishlist/add". If no user id is stored, it
     * shows a toast instead. WishListResponseListener receives the same root view.
     */
    fun wishListAdd(proid: String, view: View) {
        if (SupplyApplyPref.GETUSERID() != null) {
            val customid: String? = SupplyApplyPref.GETUSERID()
            val wishListRequest =
                WishListRequest(proid,customid!!,view,Request.Method.POST,
                    Config.END_POINTS + "wishlist/add", WishListResponseListener(view),
                    WishListErrorListener
                )
            wishListRequest.setRetryPolicy(
                DefaultRetryPolicy(
                    9000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
            )
            SupplyApply.getInstance().addToRequestQueue(wishListRequest)
        } else {
            RootUtil.ABHIToast("Something wrong---- customer id not found")
        }
    }

    /**
     * Posts to "cart/add" for the stored user id, using the same timeout and retry settings as the
     * product request. If no user id is stored, it only shows a toast.
     */
    private fun addInCart(proid: String, pqty: String,pbyoptionsid:String,pbyoptionsvalueid:String) {
        if (SupplyApplyPref.GETUSERID() != null) {
            val customid: String? = SupplyApplyPref.GETUSERID()
            val addCartRequest = AddCartRequest(this,customid!!,proid,pqty,pbyoptionsid,pbyoptionsvalueid,
                Request.Method.POST, Config.END_POINTS + "cart/add",
                Response.Listener<String> { response ->
                    try {
                        Log.d("caregory", "cat adapter: $response")
                        val resp = JSONObject(response)
                        // org.json getString converts non-string values, so both a JSON boolean
                        // true and the string "true" count as success. A missing "success" or
                        // "message" key throws JSONException, which the catch below shows as a
                        // toast.
                        if (resp.getString("success") == "true") {
                            RootUtil.ABHIToast(resp.getString("message"))
                            // The cart counter refresh is wrapped on its own, so a failure there
                            // cannot hide the success toast that was already shown.
                            try {
                                ((activity as Home?)!!).CartCounter()
                            }catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            RootUtil.ABHIToast(resp.getString("message"))
                        }
                    } catch (e: JSONException) {
                        RootUtil.ABHIToast(e.getLocalizedMessage())
                        e.printStackTrace()
                    }
                },
                AddCartErrorListener
            )
            addCartRequest.setRetryPolicy(
                DefaultRetryPolicy(
                    9000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
            )
            SupplyApply.getInstance().addToRequestQueue(addCartRequest)
        } else {
            RootUtil.ABHIToast("Something wrong---- customer id not found")
        }
    }

    /**
     * TAG is used as the log tag and as the product request's tag. newInstance() sets no
     * arguments, so it takes the empty-bundle path in onCreateView.
     */
    companion object {
        const val TAG = "FinalProduct"
        fun newInstance(): ProductFragment {
            return ProductFragment()
        }
    }
}
