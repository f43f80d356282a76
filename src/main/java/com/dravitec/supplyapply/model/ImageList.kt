/*
 * A product image's two URLs, made Parcelable so lists of them can pass between screens.
 * writeToParcel writes thumb and then popup, and Creator reads them back in that same order. A
 * null read becomes an empty string.
 */
package com.dravitec.supplyapply.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One product image: the pager's thumbnail and the larger popup.
 */
data class ImageList(
    @Expose
    @SerializedName("thumb")
    val thumb: String,

    @Expose
    @SerializedName("popup")
    val popup: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageList> = Creator()
    }

    class Creator : Parcelable.Creator<ImageList> {
        override fun createFromParcel(source: Parcel): ImageList = ImageList(
            thumb = source.readString() ?: "",
            popup = source.readString() ?: ""
        )

        override fun newArray(size: Int): Array<ImageList?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(thumb)
        parcel.writeString(popup)
    }
}
