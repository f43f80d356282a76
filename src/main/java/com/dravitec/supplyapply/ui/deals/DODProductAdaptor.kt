/*
 * Shows deal-of-the-day products as RecyclerView rows, each with name, stock status, image, a
 * price built from the product or its case/piece options, a countdown, and controls for quantity,
 * navigation and adding to the cart. onBindViewHolder creates per-row state (a shared quantity
 * holder and a by-case flag) that the click listeners capture. The add-to-cart listener turns that
 * flag into option ids and hands them to addInCart, which queues a POST on the app-wide request
 * queue. The list given to submitList is what getItemCount, getItem and binding all read.
 */
package com.dravitec.supplyapply.ui.deals

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.adaptor.AddCartResponseListener
import com.dravitec.supplyapply.adaptor.TitleClickListener
import com.dravitec.supplyapply.model.DODProduct
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.GlideApp
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.dravitec.supplyapply.ui.product.AddCartErrorListener
import com.dravitec.supplyapply.ui.product.AddCartRequest

import kotlinx.android.synthetic.main.dod_products_item.view.*
import kotlin.jvm.internal.Ref

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone

class DODProductAdaptor : RecyclerView.Adapter<DODProductAdaptor.CatProductModelViewholder>() {
    /**
     * Starts empty, so the adapter reports zero rows until submitList is called.
     */
    private var data: List<DODProduct> = ArrayList<DODProduct>()
    override fun getItemCount(): Int {
       return  data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CatProductModelViewholder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.dod_products_item, parent, false)
        return CatProductModelViewholder(view)
    }

    fun submitList(dealList: List<DODProduct>) {
        data = dealList

    }
    /**
     * Indexes the current list directly, so a position outside it throws
     * IndexOutOfBoundsException.
     */
    fun getItem(position: Int): DODProduct {
        return data[position]
    }

    override fun onBindViewHolder(holder: CatProductModelViewholder, position: Int) {

        val model = data[position]
        // Quantity shared by the increase and decrease buttons
        val quantity = Ref.IntRef()
        // Every bind starts the count at 1, so a recycled row does not keep the previous product's
        // quantity.
        quantity.element = 1
        // Local to this bind and captured by the toggle and add-to-cart listeners, so it resets to
        // true whenever the row is rebound; the quantity and toggle shown start over with them.
        var byView = true
        // Declared per bind and captured by the add-to-cart listener, which overwrites both on
        // each click before use.
        var optId: String? = null
        var optValueId: String? = null
        // The label and icon are reset to the case state here so they match byView starting as
        // true.
        holder.itemView.dod_qtyupdate.text = quantity.element.toString()
        holder.itemView.dod_bycasepc.text = holder.itemView.context.getString(R.string.by_case)
        holder.itemView.dod_bycasepc.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_by_case, 0, 0)
        holder.itemView.dod_product_title.text = model.name
        holder.itemView.dod_instock.text = model.stockStatus
        holder.itemView.dod_wasprice.text = model.special
        // OR-ing adds the strike-through bit and keeps the other paint flags, so repeated binds
        // leave it set once.
        holder.itemView.dod_wasprice.paintFlags = holder.itemView.dod_wasprice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // The placeholder shows while the thumbnail loads, and the logo replaces it if loading
        // fails.
        GlideApp.with(holder.itemView.context)
            .load(model.thumb)
            .placeholder(R.drawable.ic_sp_placeholder)
            .error(R.drawable.ic_logo)
            .apply(RequestOptions.fitCenterTransform())
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .into(holder.itemView.dod_product_image)
        if(model.optionsAvailable){
            holder.itemView.dod_bycasepc.visibility=View.VISIBLE
            // The value named like the by_case string sets dod_price; the one named like the
            // by_piece string sets dod_wasprice.
            for (option in model.options) {
                for (value in option.productOptionValue) {
                    if(value.name==holder.itemView.context.getString(
                            R.string.by_piece)){
                        // This replaces the model.special text set above, and the strike-through
                        // flag stays on.
                        holder.itemView.dod_wasprice.text = RootUtil.fromHtml("CDN$&nbsp;&nbsp;<font color='#F2A7BB'><big><b>"+value.price+"</b></big></font>&nbsp;/pc")
                    }
                    if(value.name==holder.itemView.context.getString(R.string.by_case)){
                        holder.itemView.dod_price.text = RootUtil.fromHtml("CDN$&nbsp;&nbsp;<font color='#F2A7BB'><big><b>"+value.price+"</b></big></font>&nbsp;/case")
                    }
                }
            }
        }else{
            holder.itemView.dod_price.text = RootUtil.fromHtml("CDN$&nbsp;&nbsp;<font color='#F2A7BB'><big><b>"+model.price+"</b></big></font>&nbsp;")
            holder.itemView.dod_bycasepc.visibility=View.GONE
        }
        // Both listeners receive the same IntRef, so increase and decrease act on one count;
        // add-to-cart later reads the displayed dod_qtyupdate text, not this holder.
        holder.itemView.dod_increase.setOnClickListener(IncreaseClickListener(quantity, holder))
        holder.itemView.dod_decrease.setOnClickListener(DecreaseClickListener(quantity, holder))
        holder.itemView.dod_product_title.setOnClickListener(TitleClickListener(model))

        holder.itemView.dod_product_image.setOnClickListener {
            // Config.mColorBar is cleared before navigating; the product's id and name are passed
            // under the finalcatid and finalcatname keys.
            Config.mColorBar = ""
            val args = bundleOf("finalcatid" to model.productId, "finalcatname" to model.name)
            it.findNavController().navigate(R.id.action_nav_deals_to_nav_product, args)
        }
        holder.itemView.dod_bycasepc.setOnClickListener {
            // Each tap flips byView along with the label and icon, and the add-to-cart listener
            // reads the flag at click time.
            if (byView) {
                holder.itemView.dod_bycasepc.text = ""
                holder.itemView.dod_bycasepc.text = holder.itemView.context.getString(R.string.by_piece)
                byView = false
                holder.itemView.dod_bycasepc.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_by_piece, 0, 0)
            } else {
                holder.itemView.dod_bycasepc.text =""
                holder.itemView.dod_bycasepc.text = holder.itemView.context.getString(R.string.by_case)
                byView = true
                holder.itemView.dod_bycasepc.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_by_case, 0, 0)
            }
        }
        try {

            var locale = Locale.getDefault()
            // countDown is read as a time of day in UTC, so the parsed Date's milliseconds equal
            // the duration; for example "01:30:00" gives 5,400,000 ms.
            val sdf = SimpleDateFormat("HH:mm:ss", locale)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val endate = sdf.parse(model.countDown)!!
            val millisInFuture = endate.time
            val countDownInterval: Long = 1000

            // A new timer is created and started on every bind of this row.
            val countDownTimer = ProductCountDownTimer(holder, endate, millisInFuture, countDownInterval)
            countDownTimer.start()
        } catch (e: Exception) {
            e.localizedMessage
        }
        holder.itemView.dod_addtocart.setOnClickListener {
            try{
                if(model.optionsAvailable){
                    for (option in model.options) {
                        // optId ends as the last option's id, and optValueId is reset per option,
                        // so only a match inside the last option survives the loop.
                        optId = option.productOptionId
                        optValueId = null
                        for (value in option.productOptionValue) {
                            // Options are matched by their exact English names; byView true (the
                            // case label is shown) picks "By Case".
                            if (byView && value.name == "By Case") {
                                optValueId = value.productOptionValueId
                            }
                            if (!byView && value.name == "By Piece") {
                                optValueId = value.productOptionValueId
                            }
                        }
                    }
                    // One request, with the last option's ids.
                    if(optId.isNullOrEmpty() || optValueId.isNullOrEmpty()){
                        // With an empty options list, optId stays null and this toast is shown
                        // instead of a request.
                        RootUtil.ABHIToast("product by case/pc id not found or null, try after some time")
                    }else{
                        // The quantity sent is the text currently displayed, kept in step by the
                        // increase and decrease listeners.
                        addInCart(holder.itemView,model.productId, holder.itemView.dod_qtyupdate.text.toString(),optId!!,optValueId!!
                        )
                    }
                }else{
                    // Products without options send empty strings for both option ids.
                    addInCart(holder.itemView,model.productId, holder.itemView.dod_qtyupdate.text.toString(),"",""
                    )
                }

            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    class CatProductModelViewholder(itemView: View) : RecyclerView.ViewHolder(itemView)
    companion object{
        private const val TYPE_DOD = 2
    }


    fun addInCart(view: View, proid: String, pqty: String,pbyoptionsid: String,pbyoptionsvalueid: String
    ) {
        // Without a stored user id no request is built, and a toast is shown instead.
        if(SupplyApplyPref.GETUSERID()!=null) {
            val cartadd =AddCartRequest(SupplyApplyPref.GETUSERID(), proid, pqty,pbyoptionsid,pbyoptionsvalueid,view,  Request.Method.POST, Config.END_POINTS +"cart/add", AddCartResponseListener(pqty,view), AddCartErrorListener )

            // Volley's policy gives a 9 s first timeout and one retry; a backoff multiplier of 1.0
            // doubles the timeout to 18 s for that retry.
            cartadd.retryPolicy = DefaultRetryPolicy(9000, 1, 1.0f)
            // The response goes to AddCartResponseListener, which is given the quantity and the
            // row view, and errors go to AddCartErrorListener.
            SupplyApply.getInstance().addToRequestQueue(cartadd)
        }else{
            RootUtil.ABHIToast("Something wrong---- customer id not found")
        }

    }


}
