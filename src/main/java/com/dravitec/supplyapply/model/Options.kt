/*
 * A product option with its list of ProductOptionValuedesc values, made Parcelable. writeToParcel
 * writes the id, then the number of values, then each value in turn. Creator reads the id and then
 * rebuilds the list by reading that many values back through ProductOptionValuedesc.CREATOR.
 */
package com.dravitec.supplyapply.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One product option (such as the piece/case choice) with its values.
 */
data class Options(
    @Expose
    @SerializedName("product_option_id")
    val productOptionId: String,

    @Expose
    @SerializedName("product_option_value")
    val productOptionValue: List<ProductOptionValuedesc>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Options> = Creator()
    }

    class Creator : Parcelable.Creator<Options> {
        override fun createFromParcel(source: Parcel): Options = Options(
            productOptionId = source.readString() ?: "",
            productOptionValue = arrayListOf<ProductOptionValuedesc>().apply {
                // The count written first tells how many values follow. For example, 2 means two
                // createFromParcel calls in a row. Reading any other number would shift every
                // later field in the parcel.
                repeat(source.readInt()) {
                    add(ProductOptionValuedesc.CREATOR.createFromParcel(source))
                }
            }
        )

        override fun newArray(size: Int): Array<Options?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productOptionId)
        parcel.writeInt(productOptionValue.size)
        productOptionValue.forEach { it.writeToParcel(parcel, 0) }
    }
}
