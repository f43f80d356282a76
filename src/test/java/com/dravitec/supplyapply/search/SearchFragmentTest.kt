/*
 * Robolectric tests for the search screen, driven from Home's menu. Each test opens Search through
 * the navigation drawer, types a query and submits it with the keyboard's search action. It then
 * waits on TestShop for rows or a message to appear, because the stub ShopServer answers
 * asynchronously. Cart effects are checked on the server's own cart lines rather than in the UI.
 */
package com.dravitec.supplyapply.search

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.Home
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.TestShop
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import shopstub.ShopServer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h900dp") // room for every row
class SearchFragmentTest {

    @Before
    fun setUp() = TestShop.reset()

    /**
     * The demo customer whose cart the server is queried for after each add.
     */
    private val customer = ShopServer.DEMO_CUSTOMER_ID

    /** Opens Search from the menu and submits the query from the keyboard. */
    private fun search(query: String): Home {
        val home = TestShop.startHome()
        shadowOf(home).clickMenuItem(R.id.nav_search)
        val nav = (home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        // The destination id alone is not enough; the query field must also be inflated before it
        // can be filled.
        TestShop.waitUntil("search screen") { nav.currentDestination?.id == R.id.nav_search && home.findViewById<View>(R.id.search_query) != null }
        val field = home.findViewById<EditText>(R.id.search_query)
        field.setText(query)
        // Submits the query the way the keyboard's search key does, so the screen's editor-action
        // handler starts the request.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return home
    }

    /**
     * Reads only the rows that are attached as children, so every match must fit on screen; the
     * class-level h900dp qualifier gives it room.
     */
    private fun titles(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.sr_product_title).text.toString() }

    @Test
    fun listsTheMatchesAndAddsTheChosenOptionToTheCart() {
        val home = search("paper")
        val list = home.findViewById<RecyclerView>(R.id.searchrecycler)
        TestShop.waitUntil("matches") { titles(list) == listOf("Paper Towels", "Paper Plates", "Printer Paper Ream") }
        val towels = list.getChildAt(0)
        assertEquals("PT-100", towels.findViewById<TextView>(R.id.sr_p_model).text.toString())
        // The price may be formatted with a non-breaking space, so it is normalised before being
        // compared.
        assertEquals("CDN$  28.00 /case", towels.findViewById<TextView>(R.id.sr_pricecase).text.toString().replace('\u00a0', ' '))
        // The quantity starts at 1, so decrease leaves it at 1 and the following increase makes it
        // 2.
        towels.findViewById<View>(R.id.sr_decrease).performClick()
        towels.findViewById<View>(R.id.sr_increase).performClick()
        assertEquals("2", towels.findViewById<TextView>(R.id.sr_qtyupdate).text.toString())
        towels.findViewById<View>(R.id.sr_addtocart).performClick()
        // The first add uses the piece option (301) with quantity 2, giving the line "50:301:2".
        TestShop.waitUntil("piece in cart") { TestShop.server.cartLines(customer) == listOf("50:301:2") }
        // Toggling the unit switches the row to the case option, so the same add now yields
        // "50:302:2".
        towels.findViewById<View>(R.id.sr_bycasepc).performClick()
        towels.findViewById<View>(R.id.sr_addtocart).performClick()
        TestShop.waitUntil("case in cart") { TestShop.server.cartLines(customer) == listOf("50:301:2", "50:302:2") }
        val ream = list.getChildAt(2)
        // Printer Paper Ream has no options, so its unit toggle is hidden and its line has an
        // empty option field.
        assertEquals(View.GONE, ream.findViewById<View>(R.id.sr_bycasepc).visibility)
        ream.findViewById<View>(R.id.sr_addtocart).performClick()
        // Only the last line is checked, because the two towel lines added earlier stay in the
        // cart.
        TestShop.waitUntil("no-option product in cart") { TestShop.server.cartLines(customer).last() == "55::1" }

        // a recycled row starts over for its new product
        TestShop.rebind(list, towels, 2)
        // The towels row reused for the ream shows 1 again, not the 2 chosen before.
        assertEquals("1", towels.findViewById<TextView>(R.id.sr_qtyupdate).text.toString())
        TestShop.rebind(list, ream, 0)
        // The ream's row, rebound to the towels, shows the unit toggle again even though it was
        // hidden for the ream.
        assertEquals(View.VISIBLE, ream.findViewById<View>(R.id.sr_bycasepc).visibility)
    }

    @Test
    fun noMatchShowsTheServersMessage() {
        val home = search("zzz")
        val message = home.findViewById<TextView>(R.id.txt_search)
        TestShop.waitUntil("message") { message.visibility == View.VISIBLE }
        assertEquals("No product matches your search", message.text.toString())
        // On no match the list stays empty while the server's message is shown instead.
        assertEquals(0, home.findViewById<RecyclerView>(R.id.searchrecycler).adapter!!.itemCount)
    }
}
