/*
 * Shows search results as cards in a RecyclerView, one per SProduct, with a quantity stepper, a
 * piece-or-case toggle and an add-to-cart button. Binding fills in the text, loads the image and
 * works out prices from the product's option values. The click listeners set up at bind time share
 * local state: the quantity, the toggle flag and the option ids. Pressing add-to-cart reads that
 * state, then posts a form request through the app's shared Volley queue. The response, or an
 * error, is shown as a toast.
 */
package com.dravitec.supplyapply.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.card.MaterialCardView
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.SProduct
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.GlideApp
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.dravitec.supplyapply.ui.product.AddCartErrorListener

class SearchResultAdaptor : RecyclerView.Adapter<SearchResultAdaptor.Viewholder>() {
    /**
     * The list starts empty, so getItemCount returns 0 until submitSearch supplies products.
     */
    private var data: List<SProduct> = ArrayList()

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself while the
        // parent's layout params still apply.
        return Viewholder(LayoutInflater.from(parent.context).inflate(R.layout.search_result_item, parent, false))
    }

    fun submitSearch(productList: List<SProduct>) {
        this.data = productList
    }

    override fun onBindViewHolder(holder: Viewholder, position: Int) {
        val item = data[position]
        // These locals are captured by this bind's click listeners, so every rebind resets them to
        // quantity 1 and by-piece mode; the quantity shown starts over with them.
        var quantity = 1
        holder.itemView.findViewById<TextView>(R.id.sr_qtyupdate).text = quantity.toString()

        // A value of true means the order is placed by the piece and false means by the case; the
        // sr_bycasepc listener flips it.
        var byview = true

        // The add-to-cart listener fills these in on each press, so they hold the ids picked in
        // the most recent press.
        var optid: String? = null
        var optvalueid: String? = null

        holder.itemView.findViewById<AppCompatTextView>(R.id.sr_product_title).text =
            item.name
        holder.itemView.findViewById<AppCompatTextView>(R.id.sr_instock).text =
            item.stockStatus
        holder.itemView.findViewById<AppCompatTextView>(R.id.sr_p_model).text =
            item.modelNo


        // The placeholder shows while the image loads and the error drawable shows if it fails. A
        // copy at one tenth of the size is drawn first.
        GlideApp.with(holder.itemView.context).load(item.thumb)
            .placeholder(R.drawable.ic_sp_placeholder)
            .error(R.drawable.ic_launcher_sp_foreground)
            .thumbnail(0.10f)
            .apply(RequestOptions.fitCenterTransform())
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

            .into(holder.itemView.findViewById(R.id.sr_product_image))



        // sr_pricecase shows the price of the value named like the by_case string.
        if (item.optionsAvailable) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.sr_bycasepc).visibility = View.VISIBLE
            val options = item.options
            for (option in options) {
                val productValues = option.productOptionValue
                for (value in productValues) {

                    val name = value.name
                    // Value names are matched against string resources here, so the text shown
                    // follows the resource text.
                    if (name == holder.itemView.context.getString(R.string.by_piece)) {
                        holder.itemView.findViewById<AppCompatTextView>(R.id.sr_pricepiece).text =
                            RootUtil.fromHtml("CDN$&nbsp;&nbsp;<font color='#F2A7BB'><big><b>" + value.price + "</b></big></font>&nbsp;/pc")
                    }

                    if (name == holder.itemView.context.getString(R.string.by_case)) {
                        holder.itemView.findViewById<AppCompatTextView>(R.id.sr_pricecase).text =
                            RootUtil.fromHtml("CDN$&nbsp;&nbsp;<font color='#F2A7BB'><big><b>" + value.price + "</b></big></font>&nbsp;/case")
                    }


                }
            }
        } else {
            // Products without options show their base price with no per-unit suffix, and the
            // piece/case toggle is hidden.
            holder.itemView.findViewById<AppCompatTextView>(R.id.sr_pricecase).text =
                RootUtil.fromHtml("CDN&nbsp;&nbsp;<font color='#F2A7BB'><big><b>" + item.price + "</b></big></font>&nbsp;")
            holder.itemView.findViewById<AppCompatTextView>(R.id.sr_bycasepc).visibility =
                View.GONE
        }


        holder.itemView.findViewById<TextView>(R.id.sr_increase)
            .setOnClickListener {
                // The quantity has no upper limit; each tap adds one and updates the label.
                quantity++
                holder.itemView.findViewById<TextView>(R.id.sr_qtyupdate).text = quantity.toString()
            }


        holder.itemView.findViewById<TextView>(R.id.sr_decrease)
            .setOnClickListener {
                // The quantity never drops below 1. At 1, a tap does nothing.
                if (quantity > 1) {
                    quantity--
                    holder.itemView.findViewById<TextView>(R.id.sr_qtyupdate).text = quantity.toString()
                }
            }


        // A click on the card is taken and nothing happens.
        holder.itemView.findViewById<MaterialCardView>(R.id.srcardview)
            .setOnClickListener { }


        // Switches between ordering by piece and by case
        holder.itemView.findViewById<AppCompatTextView>(R.id.sr_bycasepc)
            .setOnClickListener {
                byview = !byview
            }
        holder.itemView.findViewById<AppCompatImageView>(R.id.sr_addtocart)
            .setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {

                    try {
                        if (item.optionsAvailable) {
                            val options = item.options
                            for (option in options) {
                                // The ids are reset for each option, so only the last option's ids
                                // remain after the loop. For example, if option A has "By Piece"
                                // and option B has no matching value, optvalueid ends as null.
                                optid = option.productOptionId
                                optvalueid = null
                                val productValues = option.productOptionValue
                                for (value in productValues) {
                                    // Matching here uses the literal names "By Piece" and "By
                                    // Case", chosen by the byview flag.
                                    if (byview && value.name == "By Piece") {
                                        optvalueid = value.productOptionValueId
                                    }
                                    if (!byview && value.name == "By Case") {
                                        optvalueid = value.productOptionValueId
                                    }
                                }
                            }

                            // One request, with the last option's ids.
                            if ((optid == null || optid!!.isEmpty()) || (optvalueid == null || optvalueid!!.isEmpty())) {
                                RootUtil.ABHIToast("product by case/pc id not found or null, try after some time")
                            } else {

                                // The quantity is sent as the text on the label, for example "3"
                                // after two taps on the increase button.
                                addInCart(
                                    holder.itemView, item.productId, holder.itemView.findViewById<TextView>(
                                        R.id.sr_qtyupdate).text.toString(),
                                    optid!!,
                                    optvalueid!!)

                            }
                        } else {
                            // With no options, both ids are empty, so the request carries a
                            // parameter named "option[]" with an empty value.
                            addInCart(
                                holder.itemView, item.productId, holder.itemView.findViewById<TextView>(
                                    R.id.sr_qtyupdate).text.toString(),
                                "",
                                "")
                        }

                    } catch (e: Exception) {
                        // Any exception thrown while working out the ids or sending the request is
                        // only printed; the user sees nothing.
                        e.printStackTrace()
                    }
                }

            })



    }

    override fun onViewDetachedFromWindow(holder: Viewholder) {
        super.onViewDetachedFromWindow(holder)

        // This stops any animation still running on the row, so it does not carry over when the
        // row is reused.
        holder.itemView.clearAnimation()
    }

    fun  getItem(position: Int):SProduct{
        // A position outside the list throws IndexOutOfBoundsException.
        return data[position]
    }

    fun addInCart(
        view: View,
        proid: String,
        pqty: String,
        pbyoptionsid: String,
        pbyoptionsvalueid: String
    ) {
        // If no user id is stored, a toast is shown and the method returns before any request is
        // made.
        val userId: String? = if (SupplyApplyPref.GETUSERID() != null) {
            SupplyApplyPref.GETUSERID()
        } else {
            RootUtil.ABHIToast("Something wrong---- customer id not found")
            return
        }

        // The raw response text is shown as a toast, and so is a failure.
        val addCart = object : StringRequest(
            Request.Method.POST, Config.END_POINTS + "cart/add",
            Response.Listener<String> { response -> RootUtil.ABHIToast(response) },
            AddCartErrorListener) {
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                // An empty string is the fallback here, although the check above has already
                // returned when the id was null.
                params["customer_id"] = userId ?: ""
                params["product_id"] = proid
                params["quantity"] = pqty
                // The parameter key includes the option id. For example, option id "12" with value
                // id "45" is sent as option[12]=45.
                params["option[$pbyoptionsid]"] = pbyoptionsvalueid
                return params
            }
        }
        // The timeout is 9 seconds; the retry count and backoff multiplier are Volley's defaults.
        addCart.retryPolicy = DefaultRetryPolicy(
            9000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)

        // The request goes onto the request queue shared by the whole app; the listeners run when
        // it completes.
        SupplyApply.instance.addToRequestQueue(addCart)
    }


    /**
     * The holder keeps no references to its views, so each bind looks them up again with
     * findViewById.
     */
    class Viewholder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {

        private val TYPE_CATPRODUCT = 0
    }

}
