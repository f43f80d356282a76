/*
 * Describes a product that Gson fills from JSON, including its list of Options, its availability
 * and wishlist flags, and its price and minimum kept as strings. Unlike the other models it is not
 * Parcelable.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SProduct(
    @Expose
    @SerializedName("product_id")
    val productId: String,

    @Expose
    @SerializedName("thumb")
    val thumb: String,

    @Expose
    @SerializedName("orig_image")
    val origImage: String,

    @Expose
    @SerializedName("name")
    val name: String,

    @Expose
    @SerializedName("stock_status")
    val stockStatus: String,

    @Expose
    @SerializedName("model_no.")
    val modelNo: String,

    @Expose
    @SerializedName("options")
    val options: List<Options>,

    @Expose
    @SerializedName("options_available")
    val optionsAvailable: Boolean,

    @Expose
    @SerializedName("wishlist")
    val wishlist: Boolean,

    @Expose
    @SerializedName("price")
    val price: String,

    @Expose
    @SerializedName("minimum")
    val minimum: String
)
