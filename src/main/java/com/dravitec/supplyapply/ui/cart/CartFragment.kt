/*
 * Loads the signed-in customer's cart with a Volley GET and shows it as a product list with a
 * totals block under it, or as a message when there is nothing to show. onViewCreated binds the
 * view model text to the message label, sets up the list with CheckOutAdapter and then calls
 * CartListPRODUCT. CartListPRODUCT shows the spinner through showProgress and queues a request
 * tagged with TAG. On a reply it fills the adapter and the totals labels, or writes a message to
 * the view model and hides the checkout button. onDestroyView drops any pending request by that
 * same tag.
 */
package com.dravitec.supplyapply.ui.cart

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkError
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.button.MaterialButton
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.dravitec.supplyapply.DynamicToolbar
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.CartModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import kotlinx.android.synthetic.main.fragment_cart.view.*
import org.json.JSONException
import org.json.JSONObject

class CartFragment : Fragment() {

    /**
     * Last parsed cart reply; stays null until a reply with success "true" has been parsed.
     */
    private var cart: CartModel? = null
    private lateinit var cartviewmodel: CartViewModel
    private lateinit var mAdapter: CheckOutAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_cart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ViewModelProvider(this) scopes the view model to the fragment rather than to its view,
        // so the same instance is returned when the view is created again.
        cartviewmodel = ViewModelProvider(this).get(CartViewModel::class.java)

        // Every message written to _text, whether from the server, a parse failure or a Volley
        // error, ends up in txt_cart through this observer, which lives only as long as the
        // current view.
        cartviewmodel.text.observe(viewLifecycleOwner, Observer {
            view.txt_cart.text = it
        })

        view.cartrecyclerview.layoutManager = LinearLayoutManager(view.cartrecyclerview.context, LinearLayoutManager.VERTICAL, false)
        view.cartrecyclerview.itemAnimator = DefaultItemAnimator()
        // Tells the list that its own size does not change with the adapter's contents.
        view.cartrecyclerview.setHasFixedSize(true)

        mAdapter = CheckOutAdapter()
        view.cartrecyclerview.adapter = mAdapter

        // Only exceptions thrown while building and queuing the request land here; the listeners
        // run later, outside this try.
        try {
            CartListPRODUCT(view)
        } catch (e:Exception) {
            e.printStackTrace()
        }

        view.findViewById<MaterialButton>(R.id.cart_checkout).setOnClickListener {
        }

        (activity as DynamicToolbar).updateStatusBarColor( "", true)
        (activity as DynamicToolbar).hideBottomNavigationView(false)
    }

    private fun CartListPRODUCT(rootView:View) {
        showProgress(true, rootView)
        // With no stored user id no request is sent: the spinner is hidden and a toast is shown,
        // and the view model message is left as it was.
        if (SupplyApplyPref.GETUSERID() != null) {
            val cust_id = SupplyApplyPref.GETUSERID()

            // The customer id is appended to the endpoint's query string, and the request carries
            // no body.
            val apiString = Config.END_POINTS + "cart/index&customer_id=" + cust_id

            val cartRequest = object : JsonObjectRequest(
                Request.Method.GET,
                apiString,
                null,
                object : Response.Listener<JSONObject> {
                    override fun onResponse(response: JSONObject) {
                        Log.d(TAG, "Cart product : " + cust_id + " " + response)
                        try {
                            // getString throws JSONException when "success" is absent, which the
                            // catch below turns into a shown message.
                            if (response.getString("success") == "true") {
                                val gson = GsonBuilder().serializeNulls().create()
                                cart = gson.fromJson(response.toString(), CartModel::class.java)
                                // Checkout is shown on any successful reply, even one with no
                                // products; an empty product list leaves whatever the adapter held
                                // before.
                                rootView.txt_cart.visibility = View.GONE
                                rootView.cart_checkout.visibility = View.VISIBLE
                                if (!cart!!.products.isEmpty()) {
                                    // The adapter gets a mutable copy of the parsed product list,
                                    // and notifyDataSetChanged then redraws every row.
                                    mAdapter.similarList(cart!!.products.toMutableList())
                                    mAdapter.notifyDataSetChanged()
                                    ViewCompat.setNestedScrollingEnabled(rootView.cartrecyclerview, true)

                                }

                                if (cart != null) {
                                    val totals = StringBuilder()
                                    val totalsAmount = StringBuilder()
                                    // Titles and amounts go into two parallel builders, each entry
                                    // followed by "\n" and then appendln, so every total takes two
                                    // lines in both labels and the rows stay aligned; totals
                                    // titled Sub-Total and Total give "Sub-Total\n\nTotal\n\n"
                                    // beside the matching amounts.
                                    for (value in cart!!.totals) {
                                        totals.append(value.title)
                                        totals.append("\n")
                                        totals.appendln()
                                        totalsAmount.append(value.text)
                                        totalsAmount.append("\n")
                                        totalsAmount.appendln()
                                    }

                                    rootView.subtotal.text = totals.toString()
                                    rootView.subtotalamount.text = totalsAmount.toString()

                                }
                            } else {
                                // A reply whose success is not "true" shows the server's own
                                // message in place of the list.
                                cartviewmodel._text.value = response.getString("message")
                                rootView.txt_cart.visibility = View.VISIBLE
                                rootView.cart_checkout.visibility = View.GONE
                            }

                            // Reached only when neither branch threw; each catch below hides the
                            // spinner itself.
                            showProgress(false, rootView)
                        } catch (e: JsonParseException) {
                            showProgress(false, rootView)
                            cartviewmodel._text.value = e.localizedMessage
                            rootView.txt_cart.visibility = View.VISIBLE
                            rootView.cart_checkout.visibility = View.GONE
                        } catch (e: JSONException) {
                            showProgress(false, rootView)
                            cartviewmodel._text.value = e.localizedMessage
                            rootView.txt_cart.visibility = View.VISIBLE
                            rootView.cart_checkout.visibility = View.GONE

                        }

                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {
                        showProgress(false, rootView)
                        // The message is picked by the Volley error subclass, so
                        // NoConnectionError, which extends NetworkError, gets the first one, and
                        // any type not named here gets the last.
                        val errorMsg = if (error is NetworkError) {
                            "Cannot connect to Internet...Please check your connection!"
                        } else if (error is ServerError) {
                            "The server could not be found. Please try again after some time!!"
                        } else if (error is AuthFailureError) {
                            "Cannot connect to Auth provider...Please check your connection!"
                        } else if (error is TimeoutError) {
                            "Connection TimeOut! Please check your internet connection."
                        } else if (error is ParseError) {
                            "Parsing error! Please try again after some time!!."
                        } else {
                            "Something is not right! please try after some time."
                        }
                        cartviewmodel._text.value = errorMsg
                        rootView.txt_cart.visibility = View.VISIBLE
                        rootView.cart_checkout.visibility = View.GONE
                    }
                }) {}
            // The first attempt times out after 9000 ms, and Volley's default retry count and
            // backoff multiplier apply after that.
            cartRequest.retryPolicy = DefaultRetryPolicy(9000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            // The tag is what lets onDestroyView cancel this request.
            SupplyApply.getInstance().addToRequestQueue(cartRequest, TAG)

        } else {
            showProgress(false, rootView)
            RootUtil.ABHIToast("Something wrong.. please try after some time..")
        }

    }

    // A request still pending when the view goes would write to the old views; the next view
    // loads the cart again.
    override fun onDestroyView() {
        SupplyApply.getInstance().cancelPendingRequests(TAG)
        super.onDestroyView()
    }

    /**
     * Swaps the checkout container and the loading view, so exactly one of them is meant to be
     * visible: show=true hides the container and shows the spinner, false does the reverse.
     */
    private fun showProgress(show: Boolean, view: View) {
        // From Lollipop on, each view also fades its alpha to 0 or 1 over 200 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById<ConstraintLayout>(R.id.checkoutcontainer).visibility = if (show) View.GONE else View.VISIBLE
            view.findViewById<ConstraintLayout>(R.id.checkoutcontainer).animate()
                .setDuration(200)
                .alpha((if (show) 0 else 1).toFloat())
                .setListener(object : AnimatorListenerAdapter() {

                    // Sets the final visibility again once the fade ends, matching the state given
                    // when the fade started.
                    override fun onAnimationEnd(animation: Animator) {
                        view.findViewById<ConstraintLayout>(R.id.checkoutcontainer).visibility = if (show) View.GONE else View.VISIBLE
                    }
                })
            view.findViewById<View>(R.id.checkoutloading).visibility = if (show) View.VISIBLE else View.GONE
            view.findViewById<View>(R.id.checkoutloading).animate()
                .setDuration(200)
                .alpha((if (show) 1 else 0).toFloat())
                .setListener(object : AnimatorListenerAdapter() {

                    override fun onAnimationEnd(animation: Animator) {
                        view.findViewById<View>(R.id.checkoutloading).visibility = if (show) View.VISIBLE else View.GONE
                    }
                })
        } else {
            // Below Lollipop the swap is immediate, with no fade.
            view.findViewById<View>(R.id.checkoutloading).visibility = if (show) View.VISIBLE else View.GONE
            view.findViewById<ConstraintLayout>(R.id.checkoutcontainer).visibility = if (show) View.GONE else View.VISIBLE
        }
    }

    companion object {

        /**
         * Takes no arguments, so a new fragment carries no state until its view loads the cart.
         */
        fun newInstance(): CartFragment {
            return   CartFragment()
        }

        /**
         * Serves as both the log tag and the request queue tag, so every request queued under it
         * is cancelled together.
         */
        const val TAG = "Cart"
    }
}
