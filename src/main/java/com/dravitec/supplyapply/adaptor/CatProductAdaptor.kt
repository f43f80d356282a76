/*
 * Binds a list of SProduct items to product cards in a RecyclerView, each with a quantity stepper,
 * a case/piece unit toggle, a wishlist button and an add-to-cart button. submitList sets the list.
 * getItem and getItemCount read it. onBindViewHolder fills the views and wires listeners whose
 * closures hold that row's quantity, unit choice and option ids. Wishlist and cart clicks go to
 * wishListAdd and addInCart, which copy the stored user id into the shared Config.custid and queue
 * a Volley POST on the app-wide request queue.
 */
package com.dravitec.supplyapply.adaptor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.RecyclerView

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.SProduct
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.GlideApp
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.dravitec.supplyapply.ui.product.AddCartErrorListener
import com.dravitec.supplyapply.ui.product.AddCartRequest
import com.dravitec.supplyapply.ui.product.WishListErrorListener
import com.dravitec.supplyapply.ui.product.WishListRequest

import kotlinx.android.synthetic.main.cat_product_item.view.*

import org.json.JSONObject

class CatProductAdaptor : RecyclerView.Adapter<CatProductAdaptor.CatProductModelViewholder>() {

    /**
     * Backing list read by getItem and getItemCount; it starts empty, so no rows appear until
     * submitList runs.
     */
    private var data  = listOf<SProduct>()
    /**
     * Position last passed to setAnimation; -1 means none yet, so the first animated row with
     * position 0 or more counts as moving down the list.
     */
    private var lastPosition = -1

    /**
     * Swaps in the given list by reference without copying it; this method itself makes no notify
     * call on the adapter.
     */
    fun submitList(productList: List<SProduct>) {
        data = productList
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list.
     */
    fun getItem(position: Int): SProduct = data[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CatProductModelViewholder {
        // Inflates with attachToRoot false, because the RecyclerView attaches the item view
        // itself.
        return CatProductModelViewholder(LayoutInflater.from(parent.context).inflate(R.layout.cat_product_item, parent, false))
    }

    override fun onBindViewHolder(holder: CatProductModelViewholder, position: Int) {
        // Rebinding a recycled holder resets these locals to 1, true and null, shows them again and
        // replaces every listener, so quantity and unit choice never carry over between rows.
        var item = getItem(position)

        // Quantity shared by the increase and decrease buttons
        var quantity = 1
        // True while the case unit is chosen; the cart_updateqty toggle flips it and the
        // add-to-cart click reads it.
        var byview =true
        // Written only by the add-to-cart click, from the product's options.
        var optid: String? =null
        var optvalueid: String? =null
        holder.itemView.cart_qtyupdate.text = quantity.toString()
        holder.itemView.cart_updateqty.setText(holder.itemView.context.getString(R.string.by_case))
        holder.itemView.cart_updateqty.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_by_case,0,0)
        holder.itemView.cart_product_title.text =item.name
        holder.itemView.cart_p_model.text =item.modelNo
        holder.itemView.cart_casepc.text =item.stockStatus


        // Shows a placeholder while loading and an error drawable on failure, and loads a
        // thumbnail at 10% size first.
        val reqOptions = RequestOptions()
                .placeholder(R.drawable.ic_sp_placeholder)
                .error(R.drawable.ic_launcher_sp_foreground)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        GlideApp
                .with(holder.itemView.context)
                .asBitmap()
                .load(item.origImage)
                .thumbnail(0.1f)
                .apply(reqOptions)
                .into(holder.itemView.checkout_product_image)


        // cart_price is set once per option value, so it is only set when at least one value
        // exists. The per-piece line is set only for a value whose name equals the by_piece
        // string, and is empty otherwise.
        holder.itemView.cart_priceuint.text = ""
        // With options, the unit toggle is shown and the per-piece price comes from the option
        // values. Without options, one price line with no unit suffix is shown and the toggle is
        // hidden.
        if (item.optionsAvailable) {
            holder.itemView.cart_updateqty.visibility=View.VISIBLE
            for (op in item.options) {
                for (pov in op.productOptionValue) {
                    if(pov.name==holder.itemView.context.getString(R.string.by_piece)){
                        holder.itemView.cart_priceuint.text=RootUtil.fromHtml("CDN&nbsp;&nbsp;<font color='#F2A7BB'><big><b>"+pov.price+"</b></big></font>&nbsp;/pc")
                    }
                    holder.itemView.cart_price.text =RootUtil.fromHtml("CDN&nbsp;&nbsp;<font color='#F2A7BB'><big><b>"+item.price+"</b></big></font>&nbsp;/case")
                }
            }
        } else {
            holder.itemView.cart_price.text =RootUtil.fromHtml("CDN&nbsp;&nbsp;<font color='#F2A7BB'><big><b>"+item.price+"</b></big></font>&nbsp;")
            holder.itemView.cart_updateqty.visibility=View.GONE
        }


        // The icon follows the bound item's wishlist flag; after a click, wishListAdd changes it
        // from the server reply, while the item's flag stays as it was.
        if(item.wishlist){
            holder.itemView.cat_wishlist.setBackgroundResource(R.drawable.ic_added_wishlist)
        }else{
            holder.itemView.cat_wishlist.setBackgroundResource(R.drawable.ic_wishlist)
        }



        // Each click changes the captured quantity and the label; the add-to-cart click later
        // sends the label text, not this variable.
        holder.itemView.cart_increase.setOnClickListener {
            quantity++
            holder.itemView.cart_qtyupdate.text = quantity.toString()
        }
        holder.itemView.cart_decrease.setOnClickListener {
            // Keeps the quantity at 1 or more: at 1 a click does nothing, at 3 it goes to 2.
            if (quantity > 1) {
                quantity--
                holder.itemView.cart_qtyupdate.text = quantity.toString()
            }
        }

        holder.itemView.cart_product_title.setOnClickListener(TitleClickListener(item))

        holder.itemView.cart_updateqty.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                // Each click flips between the piece and case labels and icons, so the add-to-cart
                // click can use byview to pick the matching option value.
                if(byview==true){
                    holder.itemView.cart_updateqty.setText("")
                    holder.itemView.cart_updateqty.setText(holder.itemView.context.getString(R.string.by_piece))
                    byview=false
                    holder.itemView.cart_updateqty.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_by_piece,0,0)
                }else{
                    holder.itemView.cart_updateqty.setText("")
                    holder.itemView.cart_updateqty.setText(holder.itemView.context.getString(R.string.by_case))
                    byview=true
                    holder.itemView.cart_updateqty.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_by_case,0,0)
                }
            }
        });

        holder.itemView.cat_wishlist.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                // Exceptions thrown while starting the request are printed and swallowed, and the
                // icon stays as it was.
                try{
                    wishListAdd(item.productId,holder.itemView.cat_wishlist)
                }catch(exx:Exception){
                    exx.printStackTrace()
                }
            }
        });

        // Sends one cart/add request, with the last option's ids. byview true (the case label is
        // shown) picks the value named "By Case", false picks "By Piece".
        holder.itemView.cart_remove.setOnClickListener(object:View.OnClickListener{
            override fun onClick(p0: View?) {
                try{
                    if (item.optionsAvailable) {
                        for (op in item.options) {
                            optid=op.productOptionId
                            optvalueid = null
                            for (pov in op.productOptionValue) {
                                // Names are matched against these literal strings rather than the
                                // string resources used for the labels above.
                                if (byview ==  true && pov.name.equals("By Case")) {
                                    optvalueid =pov.productOptionValueId
                                }
                                if (byview ==  false && pov.name.equals("By Piece")) {
                                    optvalueid =pov.productOptionValueId
                                }
                            }
                        }
                        // An option with an empty id or no matching value gets a toast and no
                        // request.
                        if(optid!!.isEmpty()  || optvalueid.isNullOrEmpty() ){
                            RootUtil.ABHIToast("product by case/pc id not found or null, try after some time")
                            return
                        }

                        // The quantity sent is the shown text; for example, raising 1 twice sends
                        // "3".
                        addInCart(holder.itemView.context,item.productId,holder.itemView.cart_qtyupdate.text.toString(),optid!!,optvalueid!!)
                    }else{
                        // Products without options are sent with empty option ids.
                        addInCart(holder.itemView.context,item.productId,holder.itemView.cart_qtyupdate.text.toString(),"","")
                    }

                }catch(exx:Exception){
                    exx.printStackTrace()
                }
            }
        });
    }


    private fun setAnimation(viewToAnimate: View, position: Int) {
        // Rows further down than the last animated one slide up from the bottom, and the others
        // slide down from the top. For example, with lastPosition 4, position 6 picks
        // up_from_bottom and stores 6.
        val animation = AnimationUtils.loadAnimation(viewToAnimate.context, if (position > lastPosition) R.anim.up_from_bottom else R.anim.down_from_top)
        viewToAnimate.startAnimation(animation)
        lastPosition = position
    }




    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Holds no fields; the bind code reaches views through synthetic properties on itemView.
     */
    class CatProductModelViewholder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    companion object {
        // Type
        private const val TYPE_CATPRODUCT = 0
        private const val TYPE_WISHLIST = 1
        private const val TYPE_DOD = 2
    }


    fun wishListAdd(proid:String,view:View){

        // Without a stored user id, only a toast is shown and no request is sent. With one, the id
        // goes into the shared Config.custid before the request is built.
        if(SupplyApplyPref.GETUSERID()!=null){
            Config.custid=SupplyApplyPref.GETUSERID()

            val wishListRequest = WishListRequest(proid, view, Request.Method.POST, Config.END_POINTS + "wishlist/add",
                    Response.Listener<String> {
                        val jsonObject = JSONObject(it)
                        // success is compared as the string "true", and any other value resets the
                        // icon to not-added. Both branches toast the server's message, and
                        // getString throws if either key is missing.
                        if (jsonObject.getString("success") == "true") {
                            view.setBackgroundResource(R.drawable.ic_added_wishlist)
                            RootUtil.ABHIToast(jsonObject.getString("message"))
                        }else{
                            view.setBackgroundResource(R.drawable.ic_wishlist)
                            RootUtil.ABHIToast(jsonObject.getString("message"))
                        }
                    }, WishListErrorListener)
            // Sets a 9000 ms timeout per attempt, with Volley's default retry count and backoff
            // multiplier.
            wishListRequest.retryPolicy = DefaultRetryPolicy(9000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            // Queued on the app-wide queue, so the response listener runs later, after this method
            // has returned.
            SupplyApply.getInstance().addToRequestQueue(wishListRequest)

        }else{
            RootUtil.ABHIToast("Something wrong---- customer id not found")
        }




    }

    /**
     * Uses the same user-id guard and Config.custid write as wishListAdd; the option ids are empty
     * strings for products without options.
     */
    fun addInCart(mcontext:Context,proid:String,pqty:String,pbyoptionsid:String,pbyoptionsvalueid:String){
        if(SupplyApplyPref.GETUSERID()!=null){
            Config.custid=SupplyApplyPref.GETUSERID()

            val addCartRequest = AddCartRequest(proid,pqty,pbyoptionsid,pbyoptionsvalueid,mcontext, Request.Method.POST, Config.END_POINTS + "cart/add",
                    AddCartResponseListener(mcontext), AddCartErrorListener)
            addCartRequest.retryPolicy = DefaultRetryPolicy(9000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            SupplyApply.getInstance().addToRequestQueue(addCartRequest)

        }else{
            RootUtil.ABHIToast("Something wrong---- customer id not found")
        }




    }
}
