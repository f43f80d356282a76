/*
 * Gson models of the cart answer: a list of CartProduct rows and a list of CartTotal title/text
 * pairs. Quantities, prices and totals arrive as strings, and CheckOutAdapter shows them exactly
 * as they arrive.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The customer's cart: its rows and the totals (sub-total, total, ...).
 */
data class CartModel(
    @Expose
    @SerializedName("products")
    val products: List<CartProduct>,

    @Expose
    @SerializedName("totals")
    val totals: List<CartTotal>
)

data class CartProduct(
    @Expose
    @SerializedName("product_id")
    val productId: String,

    @Expose
    @SerializedName("name")
    val name: String,

    @Expose
    @SerializedName("thumb")
    val thumb: String,

    @Expose
    @SerializedName("option")
    val option: String,

    @Expose
    @SerializedName("quantity")
    val quantity: String,

    @Expose
    @SerializedName("price")
    val price: String,

    @Expose
    @SerializedName("total")
    val total: String
)

/**
 * One line of the totals, holding its label and the text shown for it.
 */
data class CartTotal(
    @Expose
    @SerializedName("title")
    val title: String,

    @Expose
    @SerializedName("text")
    val text: String
)
