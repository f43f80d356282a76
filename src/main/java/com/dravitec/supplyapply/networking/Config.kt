package com.dravitec.supplyapply.networking

/**
 * Where the shop's API lives, and values shared between screens.
 */
object Config {
    /** Base of every API call; routes are appended, so it ends in a query ("...route=api/"). */
    @JvmField
    var END_POINTS: String = System.getProperty("supplyapply.endpoint", "http://127.0.0.1:8080/index.php?route=api/")

    /** The customer id that the cart and wishlist requests send. */
    var custid: String? = null

    /** Colour of the last selected category, for the toolbar of the screens opened from it. */
    var mColorBar: String? = ""
}
