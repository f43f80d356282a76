/*
 * Robolectric tests of the Home activity against the stub shop server. They cover navigation and
 * the toolbar title, the title after recreation, the cart badge, the offline snackbar, and the
 * status bar, bottom bar and home image. Each test starts from TestShop.reset, which clears the
 * server, Config and the stored preferences; most tests then sign in and build Home through
 * TestShop.startHome. Volley answers arrive on other threads, so checks on the server's data go
 * through TestShop.waitUntil. It idles the main looper until the condition holds or ten seconds
 * pass.
 */
package com.dravitec.supplyapply

import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopstub.ShopServer

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * Runs before each test, so no server state, Config value or stored sign-in carries over from
     * one test to the next.
     */
    @Before
    fun setUp() = TestShop.reset()

    /**
     * The !! fails the test if the nav controller has no current destination.
     */
    private fun destination(home: Home) = TestShop.nav(home).currentDestination!!

    /**
     * Reads the toolbar title from the fragment_name TextView.
     */
    private fun title(home: Home) = home.findViewById<TextView>(R.id.fragment_name).text.toString()

    /**
     * Checks each bottom tab and each menu item: the destination they open, and that the title
     * follows that destination's label.
     */
    @Test
    fun tabsAndMenuOpenTheirDestinationsAndTheTitleFollows() {
        val home = TestShop.startHome()
        assertEquals(R.id.nav_home, destination(home).id)
        assertEquals("Store", title(home))
        val bottom = home.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // every tab's icon is 48dp
        val items = bottom.getChildAt(0) as android.view.ViewGroup
        // The menu view is the bottom bar's first child and holds one view per tab; each icon's
        // layout width is in pixels.
        val sizes = (0 until items.childCount).map { items.getChildAt(it).findViewById<View>(com.google.android.material.R.id.icon).layoutParams.width }
        // 48dp converts to pixels by screen density: at density 2.0, all five widths must be 96.
        assertEquals(List(5) { (48 * home.resources.displayMetrics.density).toInt() }, sizes)
        // nav_home comes last, so the loop ends back on the Store.
        for (tab in listOf(R.id.nav_products, R.id.nav_compose, R.id.nav_orders, R.id.nav_cart, R.id.nav_home)) {
            bottom.selectedItemId = tab
            // Selecting a tab does not switch the destination at once, so the test waits instead
            // of asserting straight away.
            TestShop.waitUntil { destination(home).id == tab }
            assertEquals(destination(home).label, title(home))
        }
        for (item in listOf(R.id.nav_search, R.id.nav_deals, R.id.nav_setting)) {
            // clickMenuItem sends the item to the activity as if it were chosen from the options
            // menu.
            shadowOf(home).clickMenuItem(item)
            TestShop.waitUntil { destination(home).id == item }
            assertEquals(destination(home).label, title(home))
        }
        // away from the Store the home image is hidden
        assertEquals(View.GONE, home.findViewById<View>(R.id.dravitec_homea).visibility)
    }

    /**
     * Checks that the title still follows navigation after a configuration change rebuilds the
     * activity.
     */
    @Test
    fun afterRecreationTheTitleStillFollows() {
        TestShop.signIn()
        val controller = Robolectric.buildActivity(Home::class.java).setup()
        // recreate runs the destroy-and-rebuild path of a configuration change; get then returns
        // the new instance.
        controller.recreate()
        val home = controller.get()
        // TestShop.navigate idles the main looper, so the title can be read straight after.
        TestShop.navigate(home, R.id.nav_cart)
        assertEquals("Cart", title(home))
    }

    /**
     * Checks that the cart badge shows the item count the server reports.
     */
    @Test
    fun cartBadgeShowsTheServersCount() {
        // The cart line is added on the server before Home starts, so the badge can only come from
        // Home's own request: a quantity of 3 must show as 3.
        TestShop.post("cart/add", mapOf("customer_id" to ShopServer.DEMO_CUSTOMER_ID, "product_id" to "55", "quantity" to "3", "option[]" to ""))
        val home = TestShop.startHome()
        val bottom = home.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        TestShop.waitUntil("badge") { bottom.getBadge(R.id.nav_cart)?.number == 3 }
    }

    /**
     * Checks that losing the network shows the "Internet Not Available" snackbar.
     */
    @Test
    fun offlineShowsTheSnackbar() {
        val home = TestShop.startHome()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // A null active network means no connection; the broadcast then tells Home that
        // connectivity changed.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        home.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // findText searches the homecontainer subtree for the snackbar's text.
        TestShop.waitUntil("snackbar") { findText(home.findViewById(R.id.homecontainer), "Internet Not Available") }
    }

    /**
     * Checks status bar colours, hiding and showing the bottom bar, the empty-title fallback and
     * the home image's click.
     */
    @Test
    fun toolbarColourBottomBarAndHomeImage() {
        val home = TestShop.startHome()
        // A valid hex colour is used as given.
        home.updateStatusBarColor("#3F51B5", true)
        assertEquals(Color.parseColor("#3F51B5"), home.window.statusBarColor)
        // A string that does not parse as a colour gives white.
        home.updateStatusBarColor("not a colour", true)
        assertEquals(Color.WHITE, home.window.statusBarColor)
        // With the flag false and an empty string, the status bar takes the windowBackgroundSp
        // colour.
        home.updateStatusBarColor("", false)
        assertEquals(ContextCompat.getColor(home, R.color.windowBackgroundSp), home.window.statusBarColor)
        // true hides the bottom bar with GONE; false brings it back.
        home.hideBottomNavigationView(true)
        assertEquals(View.GONE, home.findViewById<View>(R.id.bottom_navigation).visibility)
        home.hideBottomNavigationView(false)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.bottom_navigation).visibility)
        // An empty title falls back to the app name.
        home.updateTitle("")
        assertEquals(home.getString(R.string.app_name), title(home))
        assertFalse(home.isFinishing)
        // Clicking the home image finishes the activity.
        home.findViewById<View>(R.id.dravitec_homea).performClick()
        assertTrue(home.isFinishing)
    }

    companion object {
        /**
         * Searches the view tree depth first for a TextView whose text equals the given string
         * exactly.
         */
        fun findText(view: View, text: String): Boolean = when {
            view is TextView && view.text.toString() == text -> true
            view is android.view.ViewGroup -> (0 until view.childCount).any { findText(view.getChildAt(it), text) }
            else -> false
        }
    }
}
