/*
 * Robolectric tests of the wishlist screen, reached through the third row of the settings list.
 * The screen must list the customer's wishlist from the server and put rows in the cart with the
 * unit shown. It must also reset a row when its view is reused for another product, remove an item
 * on swipe with an undo, and show the server's message for an empty list. Tests set server state
 * before opening the screen with TestShop.post and read it back through the server's inspection
 * methods.
 */
package com.dravitec.supplyapply.ui.wishlist

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.Home
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.TestShop
import org.junit.Assert.assertEquals
import com.dravitec.supplyapply.TestShop.nav
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import shopstub.ShopServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h900dp") // room for every row
class WishlistFragmentTest {

    @Before
    fun setUp() = TestShop.reset()

    private val customer = ShopServer.DEMO_CUSTOMER_ID

    /** Settings (menu) -> the Wishlist row. */
    private fun openWishlist(): Home {
        val home = TestShop.startHome()
        shadowOf(home).clickMenuItem(R.id.nav_setting)
        TestShop.waitUntil("settings") { nav(home).currentDestination?.id == R.id.nav_setting }
        val settings = home.findViewById<RecyclerView>(R.id.setting_recycler)
        // Position 2 is the Wishlist row, after Account and Orders.
        TestShop.waitUntil("settings rows") { settings.findViewHolderForAdapterPosition(2) != null }
        settings.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        TestShop.waitUntil("wishlist screen") { nav(home).currentDestination?.id == R.id.nav_wishlist }
        return home
    }

    /**
     * Reads titles from the rows laid out on screen, in layout order, rather than from the
     * adapter's items.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.cart_product_title).text.toString() }

    private fun swipe(list: RecyclerView, row: View) {
        // The gesture runs along the row's vertical centre so every touch lands on that row.
        val y = row.top + row.height / 2f
        var t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, y, 0))
        // Moves right from x = 30 to the list's full width in 20 px steps, 10 ms apart, so the
        // gesture reads as a horizontal drag across the whole row.
        for (x in 30..list.width step 20) {
            t += 10
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x.toFloat(), y, 0))
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, list.width.toFloat(), y, 0))
        // Advances the main looper by one second so the swipe-out and whatever it posts have run
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun listsTheServersWishlistAndAddsToCart() {
        // The server keeps each wishlist in insertion order, so the seeded Coffee Beans (53) lists
        // first and the ream added here lists second.
        TestShop.post("wishlist/add", mapOf("customer_id" to customer, "product_id" to "55"))
        val home = openWishlist()
        val list = home.findViewById<RecyclerView>(R.id.wishlistrecycler)
        TestShop.waitUntil("rows") { rows(list) == listOf("Coffee Beans 1 kg", "Printer Paper Ream") }
        val coffee = list.getChildAt(0)
        // the unit shown is the one that goes in: by case first, then by piece
        coffee.findViewById<View>(R.id.cart_increase).performClick()
        coffee.findViewById<View>(R.id.cart_remove).performClick()
        TestShop.waitUntil("case in cart") { TestShop.server.cartLines(customer) == listOf("53:308:2") }
        coffee.findViewById<View>(R.id.cart_updateqty).performClick()
        coffee.findViewById<View>(R.id.cart_remove).performClick()
        TestShop.waitUntil("piece in cart") { TestShop.server.cartLines(customer) == listOf("53:308:2", "53:307:2") }
        val ream = list.getChildAt(1)
        ream.findViewById<View>(R.id.cart_remove).performClick()
        // The ream has no option, so its cart line has an empty option value id.
        TestShop.waitUntil("no-option product in cart") { TestShop.server.cartLines(customer).last() == "55::1" }

        // a recycled row starts over for its new product
        TestShop.rebind(list, coffee, 1)
        assertEquals(listOf("Printer Paper Ream", "1", "By Case"),
            listOf(R.id.cart_product_title, R.id.cart_qtyupdate, R.id.cart_updateqty).map { coffee.findViewById<TextView>(it).text.toString() })
        // The ream's view, bound again to the coffee, must show the unit toggle for a product with
        // options, whatever it showed before.
        TestShop.rebind(list, ream, 0)
        assertEquals(View.VISIBLE, ream.findViewById<View>(R.id.cart_updateqty).visibility)
    }

    @Test
    fun aSwipeRemovesOnTheServerAndUndoPutsItBack() {
        val home = openWishlist()
        val list = home.findViewById<RecyclerView>(R.id.wishlistrecycler)
        TestShop.waitUntil("rows") { rows(list) == listOf("Coffee Beans 1 kg") }
        swipe(list, list.getChildAt(0))
        // The server's list must be empty and the adapter must drop the row before the undo in the
        // snackbar is checked.
        TestShop.waitUntil("removed") { TestShop.server.wishlist(customer).isEmpty() && list.adapter!!.itemCount == 0 }
        val undo = home.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)
        assertEquals("Undo", undo.text.toString())
        undo.performClick()
        // Undo must put product 53 back on the server as well as in the adapter.
        TestShop.waitUntil("restored") { TestShop.server.wishlist(customer) == setOf("53") && list.adapter!!.itemCount == 1 }
    }

    @Test
    fun anEmptyWishlistShowsTheServersMessage() {
        // Removes the only seeded entry, so wishlist/index fails with the message checked below.
        TestShop.post("wishlist/remove", mapOf("customer_id" to customer, "product_id" to "53"))
        val home = openWishlist()
        val message = home.findViewById<TextView>(R.id.txt_wishlist)
        TestShop.waitUntil("message") { message.visibility == View.VISIBLE }
        assertEquals("Your wishlist is empty!", message.text.toString())
    }
}
