/*
 * Models a recently viewed product that Gson fills from JSON and that Android passes between
 * components as a Parcelable. writeToParcel and Creator.createFromParcel handle the fields in the
 * same order. The two Booleans are sent as ints, 1 for true and 0 for false, and are read back
 * with != 0, so any nonzero int becomes true.
 */
package com.dravitec.supplyapply.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RecentViewed(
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
    @SerializedName("price")
    val price: String,

    @Expose
    @SerializedName("special")
    val special: Boolean,

    @Expose
    @SerializedName("tax")
    val tax: Boolean,

    @Expose
    @SerializedName("minimum")
    val minimum: String,

    @Expose
    @SerializedName("rating")
    val rating: Int
) : Parcelable {
    companion object {
        /**
         * Exposed as a static field so the framework can find it when unparceling.
         */
        @JvmField val CREATOR: Parcelable.Creator<RecentViewed> = Creator()
    }

    class Creator : Parcelable.Creator<RecentViewed> {
        /**
         * Reads four strings, two flag ints, a string and then the rating int. For example,
         * special=true and tax=false are written as 1 then 0 and read back as true, false.
         */
        override fun createFromParcel(source: Parcel): RecentViewed = RecentViewed(
            productId = source.readString(),
            thumb = source.readString(),
            name = source.readString(),
            price = source.readString(),
            special = source.readInt() != 0,
            tax = source.readInt() != 0,
            minimum = source.readString(),
            rating = source.readInt()
        )
        override fun newArray(size: Int): Array<RecentViewed?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productId)
        parcel.writeString(thumb)
        parcel.writeString(name)
        parcel.writeString(price)
        // Each Boolean is stored as an int here and decoded again in createFromParcel.
        parcel.writeInt((if (special) 1 else 0))
        parcel.writeInt((if (tax) 1 else 0))
        parcel.writeString(minimum)
        // The rating is written last, so it must also stay the last value read.
        parcel.writeInt(rating)
    }
}
