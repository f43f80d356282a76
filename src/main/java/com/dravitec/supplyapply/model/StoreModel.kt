package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A store category (or sub-category) with its image and toolbar colour.
 */
data class StoreModel(
    @Expose
    @SerializedName("category_id")
    val categoryId: String,

    @Expose
    @SerializedName("name")
    val name: String,

    @Expose
    @SerializedName("thumb")
    val thumb: String,

    @Expose
    @SerializedName("background_color")
    val backgroundColor: String
)
