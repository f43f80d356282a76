/*
 * Robolectric tests for the Deals of the Day screen, opened from Home's menu. openDeals waits
 * until both deal rows are bound, and each test then works on a row's views. The tests cover the
 * countdown, which is driven by the main looper's clock, the quantity and unit controls, adding to
 * the cart, how a recycled row resets and the image tap that opens the product. Cart effects are
 * read from the stub server.
 */
package com.dravitec.supplyapply.ui.deals

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.Home
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.TestShop
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.dravitec.supplyapply.TestShop.click
import com.dravitec.supplyapply.TestShop.nav
import com.dravitec.supplyapply.TestShop.row
import com.dravitec.supplyapply.TestShop.text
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
class DealsFragmentTest {

    @Before
    fun setUp() = TestShop.reset()

    private val customer = ShopServer.DEMO_CUSTOMER_ID
    /**
     * Turns "h:m:s" into seconds, for example "05:29:58" gives 5 × 3600 + 29 × 60 + 58 = 19798.
     */
    private fun seconds(hms: String) = hms.split(":").map { it.toInt() }.let { (h, m, s) -> h * 3600 + m * 60 + s }

    /** Opens Deals of the Day from the menu and returns the home screen and the deals list. */
    private fun openDeals(): Pair<Home, RecyclerView> {
        val home = TestShop.startHome()
        shadowOf(home).clickMenuItem(R.id.nav_deals)
        TestShop.waitUntil("deals screen") { nav(home).currentDestination?.id == R.id.nav_deals }
        val list = home.findViewById<RecyclerView>(R.id.dealsrecycler)
        // A holder at position 1 means both deals are bound.
        TestShop.waitUntil("deals rows") { list.findViewHolderForAdapterPosition(1) != null }
        return home to list
    }

    @Test
    fun dealsCountDownAndAddTheChosenQuantityAndOptionToTheCart() {
        val (home, list) = openDeals()
        val towels = row(list, 0)
        assertEquals("Paper Towels", text(towels, R.id.dod_product_title))
        assertEquals("CDN$  28.00 /case", text(towels, R.id.dod_price).replace('\u00a0', ' '))
        // the server's "05:30:00" counts down, one second a tick
        val left = seconds(text(towels, R.id.dod_countdown))
        // Some time may pass between the server's answer and this read, so anything from 5:29:00
        // to 5:30:00 is accepted.
        assertTrue(left in (5 * 3600 + 29 * 60)..(5 * 3600 + 30 * 60))
        // Advancing the looper by three seconds should run exactly three ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(left - 3, seconds(text(towels, R.id.dod_countdown)))
        assertTrue(text(row(list, 1), R.id.dod_countdown).startsWith("11:"))

        // quantity: never below 1
        click(towels, R.id.dod_decrease)
        assertEquals("1", text(towels, R.id.dod_qtyupdate))
        // 1 + 3 − 1 = 3.
        click(towels, R.id.dod_increase, R.id.dod_increase, R.id.dod_increase, R.id.dod_decrease)
        assertEquals("3", text(towels, R.id.dod_qtyupdate))

        // the unit shown is the one that goes in: by case first, then by piece
        assertEquals("By Case", text(towels, R.id.dod_bycasepc))
        click(towels, R.id.dod_addtocart)
        TestShop.waitUntil("case in cart") { TestShop.server.cartLines(customer) == listOf("50:302:3") }
        click(towels, R.id.dod_bycasepc)
        assertEquals("By Piece", text(towels, R.id.dod_bycasepc))
        click(towels, R.id.dod_addtocart)
        TestShop.waitUntil("piece in cart") { TestShop.server.cartLines(customer) == listOf("50:302:3", "50:301:3") }
        val bottom = home.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Both lines carry quantity 3, so the badge shows 6.
        TestShop.waitUntil("badge") { bottom.getBadge(R.id.nav_cart)?.number == 6 }

        // a recycled row starts over for its new deal
        val ream = row(list, 1)
        TestShop.rebind(list, towels, 1)
        assertEquals(listOf("Printer Paper Ream", "1", "By Case"), listOf(R.id.dod_product_title, R.id.dod_qtyupdate, R.id.dod_bycasepc).map { text(towels, it) })
        TestShop.rebind(list, ream, 0)
        // The ream has no options, so its toggle was hidden; rebound to the towels, it is shown
        // again.
        assertEquals(View.VISIBLE, ream.findViewById<View>(R.id.dod_bycasepc).visibility)
    }

    @Test
    fun aDealWithoutOptionsHidesTheToggleAndAddsWithoutOption() {
        val (_, list) = openDeals()
        val ream = row(list, 1)
        assertEquals(View.GONE, ream.findViewById<View>(R.id.dod_bycasepc).visibility)
        click(ream, R.id.dod_addtocart)
        TestShop.waitUntil("in cart") { TestShop.server.cartLines(customer) == listOf("55::1") }
    }

    @Test
    fun theImageOpensTheProduct() {
        val (home, list) = openDeals()
        click(row(list, 0), R.id.dod_product_image)
        TestShop.waitUntil("product screen") { nav(home).currentDestination?.id == R.id.nav_product }
        // The product screen gets the deal's product id 50 under the "finalcatid" argument.
        assertEquals("50", nav(home).currentBackStackEntry!!.arguments!!.getString("finalcatid"))
    }
}
