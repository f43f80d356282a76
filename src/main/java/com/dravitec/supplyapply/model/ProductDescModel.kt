/*
 * Holds one product's details, filled from JSON by Gson through the serialized-name keys, and lets
 * the record travel between Android components as a Parcelable. writeToParcel writes every field
 * in a fixed order, and Creator reads them back in that same order and passes them to the
 * constructor by position. Lists go out as a count followed by the elements, and booleans go out
 * as 1 or 0. The nested ImageList, Options and RecentViewed values are written by their own
 * writeToParcel and read back by their own CREATOR.
 */
package com.dravitec.supplyapply.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Creator builds this class by constructor position, so reordering these parameters changes what
 * each parcel value is assigned to.
 */
data class ProductDescModel(
    @field:SerializedName("product_id")
    @field:Expose
    val productId: String,

    @field:SerializedName("name")
    @field:Expose
    val name: String,

    @field:SerializedName("quantity")
    @field:Expose
    val quantity: String,

    @field:SerializedName("minimum")
    @field:Expose
    val minimum: String,

    @field:SerializedName("model")
    @field:Expose
    val model: String,

    @field:SerializedName("points")
    @field:Expose
    val points: String,

    @field:SerializedName("date_added")
    @field:Expose
    val dateAdded: String,

    @field:SerializedName("date_modified")
    @field:Expose
    val dateModified: String,

    @field:SerializedName("reviews")
    @field:Expose
    val reviews: String,

    @field:SerializedName("rating")
    @field:Expose
    val rating: Int,

    @field:SerializedName("description")
    @field:Expose
    val description: String,

    @field:SerializedName("stock")
    @field:Expose
    val stock: String,

    @field:SerializedName("images")
    @field:Expose
    val images: List<ImageList>,

    @field:SerializedName("price")
    @field:Expose
    val price: String,

    @field:SerializedName("special")
    @field:Expose
    val special: Boolean,

    @field:SerializedName("tax")
    @field:Expose
    val tax: Boolean,

    @field:SerializedName("options")
    @field:Expose
    val options: Options,

    @field:SerializedName("options_available")
    @field:Expose
    val optionsAvailable: Boolean,

    @field:SerializedName("configurable")
    @field:Expose
    val configurable: Boolean,

    @field:SerializedName("on_wish_list")
    @field:Expose
    val onWishList: Boolean,

    @field:SerializedName("recent_viewed")
    @field:Expose
    val recentViewed: List<RecentViewed>,

    @field:SerializedName("best_seller")
    @field:Expose
    val bestSeller: List<RecentViewed>,

    @field:SerializedName("similar_products")
    @field:Expose
    val similarProducts: List<RecentViewed>
) : Parcelable {

    // The write order here must match the read order in createFromParcel. A field added, removed
    // or moved on only one side shifts every later read onto the wrong bytes.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productId)
        parcel.writeString(name)
        parcel.writeString(quantity)
        parcel.writeString(minimum)
        parcel.writeString(model)
        parcel.writeString(points)
        parcel.writeString(dateAdded)
        parcel.writeString(dateModified)
        parcel.writeString(reviews)
        parcel.writeInt(rating)
        parcel.writeString(description)
        parcel.writeString(stock)
        // The size comes first so the reader knows how many elements follow. For example, two
        // images write the int 2 and then two ImageList payloads.
        parcel.writeInt(images.size)
        images.forEach { it.writeToParcel(parcel,0) }
        parcel.writeString(price)
        // On reading, any nonzero int counts as true, so 1 gives true and 0 gives false.
        parcel.writeInt(if (special) 1 else 0)
        parcel.writeInt(if (tax) 1 else 0)
        // Options is written inline with no count or null marker, so the reader always expects
        // exactly one Options payload at this point.
        options.writeToParcel(parcel,0)
        parcel.writeInt(if (optionsAvailable) 1 else 0)
        parcel.writeInt(if (configurable) 1 else 0)
        parcel.writeInt(if (onWishList) 1 else 0)
        parcel.writeInt(recentViewed.size)
        recentViewed.forEach { it.writeToParcel(parcel,0) }
        parcel.writeInt(bestSeller.size)
        bestSeller.forEach { it.writeToParcel(parcel,0) }
        parcel.writeInt(similarProducts.size)
        similarProducts.forEach { it.writeToParcel(parcel,0) }
    }

    // Returning 0 declares no special contents such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ProductDescModel> {
        // Reads fields in the same order writeToParcel writes them
        override fun createFromParcel(parcel: Parcel): ProductDescModel {
            return ProductDescModel(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                arrayListOf<ImageList>().apply {
                    // The count is read before the elements. A count of 0 gives an empty list and
                    // consumes nothing further.
                    repeat(parcel.readInt()){
                        add(ImageList.CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.readString(),
                parcel.readInt()!=0,
                parcel.readInt()!=0,
                Options.CREATOR.createFromParcel(parcel),
                parcel.readInt()!=0,
                parcel.readInt()!=0,
                parcel.readInt()!=0,
                arrayListOf<RecentViewed>().apply {
                    // These three loops fill recentViewed, bestSeller and similarProducts in that
                    // order. Because all three hold RecentViewed, reading them in the wrong order
                    // would not fail; it would silently put items in the wrong list.
                    repeat(parcel.readInt()){
                        add(RecentViewed.CREATOR.createFromParcel(parcel))
                    }
                },
                arrayListOf<RecentViewed>().apply {
                    repeat(parcel.readInt()){
                        add(RecentViewed.CREATOR.createFromParcel(parcel))
                    }
                },
                arrayListOf<RecentViewed>().apply {
                    repeat(parcel.readInt()){
                        add(RecentViewed.CREATOR.createFromParcel(parcel))
                    }
                }
            )
        }

        /**
         * Returns a null-filled array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<ProductDescModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which is where Android looks for a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ProductDescModel> = Creator()
    }
}
