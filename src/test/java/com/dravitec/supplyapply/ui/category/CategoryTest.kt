/*
 * Robolectric tests for browsing categories and the product rows beneath them. Tests either tap
 * through from Home's first category or, through openProducts, navigate straight to a product list
 * with the same arguments the sub-category list passes. The product-row tests cover quantity, the
 * case or piece unit, adding to the cart, the wishlist toggle and how a recycled row resets.
 * Effects are checked on the stub server's cart and wishlist and on the cart badge.
 */
package com.dravitec.supplyapply.ui.category

import android.os.Looper
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.Home
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.TestShop
import com.dravitec.supplyapply.adaptor.CatProductAdaptor
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import com.dravitec.supplyapply.TestShop.click
import com.dravitec.supplyapply.TestShop.nav
import com.dravitec.supplyapply.TestShop.row
import com.dravitec.supplyapply.TestShop.text
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopstub.ShopServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CategoryTest {

    @Before
    fun setUp() = TestShop.reset()

    private val customer = ShopServer.DEMO_CUSTOMER_ID
    /**
     * Returns the drawable resource the row's wishlist button background was created from, which
     * shows whether it is in the added state.
     */
    private fun background(view: View) = shadowOf(view.findViewById<View>(R.id.cat_wishlist).background).createdFromResId

    /** Opens one sub-category's products as the sub-category list does; waits for [rows] rows. */
    private fun openProducts(subcatId: String, rows: Int): Pair<Home, RecyclerView> {
        val home = TestShop.startHome()
        TestShop.navigate(home, R.id.nav_catproduct, bundleOf("subcatsubid" to subcatId, "subcatsubname" to "Sub"))
        val list = home.findViewById<RecyclerView>(R.id.catproductrecycler)
        TestShop.waitUntil("product rows") { list.findViewHolderForAdapterPosition(rows - 1) != null }
        return home to list
    }

    @Test
    fun browseListsTheSubCategoriesAndATapListsItsProducts() {
        val home = TestShop.startHome()
        // Advances the main looper by 200 ms so that Home's delayed work runs before the category
        // name is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        TestShop.waitUntil("first category selected") { text(home.window.decorView, R.id.categoryname) == "Cleaning" }
        click(home.window.decorView, R.id.categorybrowse)
        // Waiting for row 1 ensures both sub-categories are bound.
        TestShop.waitUntil("sub-categories") { home.findViewById<RecyclerView>(R.id.subcatrecycler)?.findViewHolderForAdapterPosition(1) != null }
        val subs = home.findViewById<RecyclerView>(R.id.subcatrecycler)
        assertEquals("Paper", text(row(subs, 0), R.id.store_name))
        assertEquals("Chemicals", text(row(subs, 1), R.id.store_name))

        row(subs, 1).performClick()
        TestShop.waitUntil("products screen") { nav(home).currentDestination?.id == R.id.nav_catproduct }
        // The tapped sub-category's name becomes the products screen's title.
        assertEquals("Chemicals", text(home.window.decorView, R.id.fragment_name))
        TestShop.waitUntil("products") { home.findViewById<RecyclerView>(R.id.catproductrecycler)?.adapter?.itemCount == 1 }
        val products = home.findViewById<RecyclerView>(R.id.catproductrecycler)
        // The product is read from the adapter's data, not from a bound view.
        assertEquals("Glass Cleaner", (products.adapter as CatProductAdaptor).getItem(0).name)
    }

    @Test
    fun emptyListsShowTheServersMessage() {
        val home = TestShop.startHome()
        TestShop.navigate(home, R.id.nav_categorylist, bundleOf("catid" to "21", "catname" to "Paper"))
        TestShop.waitUntil("no sub-categories") { text(home.window.decorView, R.id.txt_subcat) == "No sub-categories" }
        TestShop.navigate(home, R.id.nav_catproduct, bundleOf("subcatsubid" to "99", "subcatsubname" to "None"))
        // An unknown sub-category id gets the server's own message.
        TestShop.waitUntil("no products") { text(home.window.decorView, R.id.txt_catproduct) == "Category not found" }
    }

    @Test
    fun productRowQuantityPieceOrCaseAndAddToCart() {
        val (home, list) = openProducts("21", 1)
        val towels = row(list, 0)
        assertEquals("Paper Towels", text(towels, R.id.cart_product_title))
        // 1 + 3 − 1 = 3.
        click(towels, R.id.cart_increase, R.id.cart_increase, R.id.cart_increase, R.id.cart_decrease)
        assertEquals("3", text(towels, R.id.cart_qtyupdate))

        // the unit shown is the one that goes in: by case first, then by piece
        assertEquals("By Case", text(towels, R.id.cart_updateqty))
        // Clicking cart_remove adds the row's quantity and shown unit to the cart, as the wait
        // below shows.
        click(towels, R.id.cart_remove)
        TestShop.waitUntil("case in cart") { TestShop.server.cartLines(customer) == listOf("50:302:3") }
        click(towels, R.id.cart_updateqty)
        assertEquals("By Piece", text(towels, R.id.cart_updateqty))
        click(towels, R.id.cart_remove)
        TestShop.waitUntil("piece in cart") { TestShop.server.cartLines(customer) == listOf("50:302:3", "50:301:3") }
        val bottom = home.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // The badge sums the quantities of both lines: 3 + 3 = 6.
        TestShop.waitUntil("badge") { bottom.getBadge(R.id.nav_cart)?.number == 6 }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h900dp") // room for both rows
    fun aRecycledRowStartsOverForItsNewProduct() {
        // Sub-category 40 holds two products, the pens first and the ream second.
        val (_, list) = openProducts("40", 2)
        val pens = row(list, 0)
        val ream = row(list, 1)
        // Changes both the quantity and the unit of the pens row before it is reused.
        click(pens, R.id.cart_increase, R.id.cart_updateqty)
        TestShop.rebind(list, pens, 1)
        // After rebinding, the reused row shows quantity 1, By Case and an empty price unit for
        // the ream, with nothing kept from the pens.
        assertEquals(listOf("Printer Paper Ream", "1", "By Case", ""),
            listOf(R.id.cart_product_title, R.id.cart_qtyupdate, R.id.cart_updateqty, R.id.cart_priceuint).map { text(pens, it) })
        TestShop.rebind(list, ream, 0)
        assertEquals(View.VISIBLE, ream.findViewById<View>(R.id.cart_updateqty).visibility)
    }

    @Test
    fun wishlistTogglesTheIconAndTheServersWishlist() {
        val (_, list) = openProducts("21", 1)
        val towels = row(list, 0)
        assertEquals(R.drawable.ic_wishlist, background(towels))
        click(towels, R.id.cat_wishlist)
        TestShop.waitUntil("added") { background(towels) == R.drawable.ic_added_wishlist }
        // Product 53 is already in the demo customer's wishlist, so the tap only adds 50.
        assertEquals(setOf("53", "50"), TestShop.server.wishlist(customer))
        click(towels, R.id.cat_wishlist)
        TestShop.waitUntil("removed") { background(towels) == R.drawable.ic_wishlist }
        assertEquals(setOf("53"), TestShop.server.wishlist(customer))
    }

    @Test
    fun aProductWithoutOptionsSendsNoneAndNoCustomerSendsNothing() {
        val (_, list) = openProducts("42", 1)
        val ream = row(list, 0)
        assertEquals("Printer Paper Ream", text(ream, R.id.cart_product_title))
        assertEquals(View.GONE, ream.findViewById<View>(R.id.cart_updateqty).visibility)
        click(ream, R.id.cart_remove)
        // A product without options sends an empty option, giving "55::1".
        TestShop.waitUntil("in cart") { TestShop.server.cartLines(customer) == listOf("55::1") }

        // Clearing the preferences removes the customer id.
        SupplyApplyPref.SHAREDPREF_Clear()
        click(ream, R.id.cart_remove)
        assertEquals("Something wrong---- customer id not found", ShadowToast.getTextOfLatestToast())
        // Gives any request 500 ms to arrive before checking that the cart still has only the
        // earlier line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf("55::1"), TestShop.server.cartLines(customer))
    }
}
