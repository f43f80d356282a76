/*
 * Holds one product option value that Gson fills from JSON under the serialized names, and lets it
 * travel between Android components as a Parcelable. writeToParcel writes the seven strings in
 * constructor order, and Creator.createFromParcel reads them back in that same order, so the two
 * lists must always change together. CREATOR exposes the Creator to the framework.
 */
package com.dravitec.supplyapply.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ProductOptionValuedesc(

    @Expose
    @SerializedName("product_option_value_id")
    val productOptionValueId: String,

    @Expose
    @SerializedName("option_value_id")
    val optionValueId: String,

    @Expose
    @SerializedName("name")
    val name: String,

    @Expose
    @SerializedName("image")
    val image: String,

    @Expose
    @SerializedName("big-image")
    val bigImage: String,

    @Expose
    @SerializedName("price")
    val price: String,

    @Expose
    @SerializedName("price_prefix")
    val pricePrefix: String
    
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProductOptionValuedesc> = Creator()

    }

    class Creator : Parcelable.Creator<ProductOptionValuedesc> {
        /**
         * A parcel holds values by position, not by name, so these reads must mirror writeToParcel
         * line for line.
         */
        override fun createFromParcel(source: Parcel): ProductOptionValuedesc = ProductOptionValuedesc(
            productOptionValueId = source.readString(),
            optionValueId = source.readString(),
            name = source.readString(),
            image = source.readString(),
            bigImage = source.readString(),
            price = source.readString(),
            pricePrefix = source.readString()
        )
        /**
         * The framework asks for an array of the given size and fills it, so every slot starts
         * null.
         */
        override fun newArray(size: Int): Array<ProductOptionValuedesc?> = arrayOfNulls(size)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productOptionValueId)
        parcel.writeString(optionValueId)
        parcel.writeString(name)
        parcel.writeString(image)
        parcel.writeString(bigImage)
        parcel.writeString(price)
        parcel.writeString(pricePrefix)
    }
}
