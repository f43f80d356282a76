package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A deal of the day; countDown is the time left as "HH:mm:ss".
 */
data class DODProduct(
    @Expose
    @SerializedName("product_id")
    val productId: String,

    @Expose
    @SerializedName("thumb")
    val thumb: String,

    @Expose
    @SerializedName("name")
    val name: String,

    @Expose
    @SerializedName("stock_status")
    val stockStatus: String,

    @Expose
    @SerializedName("options")
    val options: List<Options>,

    @Expose
    @SerializedName("options_available")
    val optionsAvailable: Boolean,

    @Expose
    @SerializedName("price")
    val price: String,

    @Expose
    @SerializedName("special")
    val special: String,

    @Expose
    @SerializedName("count_down")
    val countDown: String
)
