/*
 * Gson maps one product record from a JSON response onto this immutable data class. Only fields
 * marked with Expose take part when the Gson instance is set to require it, and each key comes
 * from SerializedName.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property is non-null, so callers read the fields without null checks.
 */
data class WishListModel (

	@Expose @SerializedName("product_id") val productId : String,
	@Expose @SerializedName("thumb") val thumb : String,
	@Expose @SerializedName("name") val name : String,
	@Expose @SerializedName("model") val model : String,
	@Expose @SerializedName("model_no.") val modelNo : String,
	@Expose @SerializedName("options") val options : List<Options>,
	@Expose @SerializedName("options_available") val optionsAvailable : Boolean,
	@Expose @SerializedName("wishlist") val wishlist : Boolean,
	@Expose @SerializedName("price") val price : String,
	@Expose @SerializedName("minimum") val minimum : String,
	@Expose @SerializedName("stock_status") val stockStatus : String
)
