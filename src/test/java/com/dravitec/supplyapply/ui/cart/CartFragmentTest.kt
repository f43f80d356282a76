/*
 * Robolectric tests for the cart tab. Rows are put into the demo customer's cart by posting
 * straight to the stub server, bypassing the UI. openCart then starts Home, runs an optional hook
 * and selects the cart tab. The tests check the row texts and the server's totals, as well as
 * which of the list, the checkout button, the message and the spinner are visible.
 */
package com.dravitec.supplyapply.ui.cart

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.Home
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.TestShop
import com.dravitec.supplyapply.networking.Config
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import com.dravitec.supplyapply.TestShop.text
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shopstub.ShopServer

@RunWith(RobolectricTestRunner::class)
class CartFragmentTest {

    @Before
    fun setUp() = TestShop.reset()

    private fun visibility(home: Home, id: Int) = home.findViewById<View>(id).visibility

    /**
     * Rows are bound after the asynchronous answer, so the holder is waited for before its view is
     * used.
     */
    private fun row(list: RecyclerView, position: Int): View {
        TestShop.waitUntil("cart row $position") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * The option pair becomes one form field, for example "option[201]" to "302" for a chosen
     * option, or "option[]" to "" for a product with none.
     */
    private fun add(product: String, quantity: String, option: Pair<String, String>) {
        TestShop.post("cart/add", mapOf("customer_id" to ShopServer.DEMO_CUSTOMER_ID, "product_id" to product, "quantity" to quantity, option))
    }

    /** Starts Home, lets [beforeCart] run, then opens the cart tab. */
    private fun openCart(beforeCart: () -> Unit = {}): Home {
        val home = TestShop.startHome()
        // The hook runs after Home has started but before the cart is opened, so the cart request
        // already sees its changes.
        beforeCart()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_cart
        TestShop.waitUntil("cart screen") { home.findViewById<View>(R.id.cartrecyclerview) != null }
        return home
    }

    @Test
    fun theCartListsItsRowsAndTheServersTotals() {
        add("50", "2", "option[201]" to "302")
        add("55", "3", "option[]" to "")
        val home = openCart()
        val list = home.findViewById<RecyclerView>(R.id.cartrecyclerview)
        // The case price is 28.00, so two cases give a row total of 56.00.
        assertEquals(listOf("Paper Towels", "By Case", "Qty: 2", "CDN$28.00", "CDN$56.00"),
            listOf(R.id.checkout_name, R.id.checkout_option, R.id.checkout_quantity, R.id.checkout_price, R.id.checkout_total).map { text(row(list, 0), it) })
        // Row 1 may be off screen, and scrolling lets it get a holder.
        list.scrollToPosition(1)
        val paper = row(list, 1)
        assertEquals("Printer Paper Ream", text(paper, R.id.checkout_name))
        assertEquals("CDN$23.97", text(paper, R.id.checkout_total))
        // Labels and amounts use matching blank lines so that each amount lines up with its label.
        assertEquals("Sub-Total\n\nTotal\n\n", text(home.window.decorView, R.id.subtotal))
        // 56.00 + 23.97 = 79.97, and with nothing else added the total equals the sub-total.
        assertEquals("CDN$79.97\n\nCDN$79.97\n\n", text(home.window.decorView, R.id.subtotalamount))
        assertEquals(View.VISIBLE, visibility(home, R.id.cart_checkout))
        assertEquals(View.GONE, visibility(home, R.id.txt_cart))
        assertEquals(View.GONE, visibility(home, R.id.checkoutloading))
    }

    @Test
    fun anEmptyCartShowsTheServersMessageAndNoCheckout() {
        val home = openCart()
        TestShop.waitUntil("message") { text(home.window.decorView, R.id.txt_cart) == "Your shopping cart is empty!" }
        assertEquals(View.VISIBLE, visibility(home, R.id.txt_cart))
        assertEquals(View.GONE, visibility(home, R.id.cart_checkout))
        assertEquals(0, home.findViewById<RecyclerView>(R.id.cartrecyclerview).adapter!!.itemCount)
    }

    @Test
    fun aServerErrorShowsItsMessage() {
        // Rewriting the endpoint's "route=api/" into a route the server lacks makes the cart
        // request fail.
        val home = openCart { Config.END_POINTS = Config.END_POINTS.replace("route=api/", "route=gone/") }
        TestShop.waitUntil("message") {
            text(home.window.decorView, R.id.txt_cart) == "The server could not be found. Please try again after some time!!"
        }
        assertEquals(View.GONE, visibility(home, R.id.cart_checkout))
    }
}
