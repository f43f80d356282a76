/*
 * Robolectric tests of the Store on the home screen. They cover the category strip filled from the
 * server's top-level categories, which category a tap or a scroll selects, what the browse button
 * carries to the sub-category screen, and what shows when loading fails. Each test starts the home
 * activity and advances the main looper past the delayed load before waiting on views. The
 * selection is read from the category name view and from Config.mColorBar, a shared bar colour
 * that the next screen also uses.
 */
package com.dravitec.supplyapply.ui.store

import android.graphics.Color
import android.graphics.drawable.TransitionDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.Home
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.TestShop
import com.dravitec.supplyapply.networking.Config
import org.junit.Assert.assertEquals
import com.dravitec.supplyapply.TestShop.nav
import com.dravitec.supplyapply.TestShop.text
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StoreTest {

    @Before
    fun setUp() = TestShop.reset()


    @Test
    fun storeShowsTheServersCategoriesAndTapOrScrollSelectsOne() {
        val home = TestShop.startHome()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) // the Store loads 100 ms after start
        val list = home.findViewById<RecyclerView>(R.id.categoryrecycler)
        // The server lists only categories whose parent id is "0", and the shop data holds three
        // of them.
        TestShop.waitUntil("categories") { list.adapter?.itemCount == 3 }
        val adapter = list.adapter as StoreAdaptor
        assertEquals(listOf("Cleaning", "Kitchen", "Office"), (0..2).map { adapter.getItem(it).name })
        // the first category is selected once the list is laid out
        TestShop.waitUntil("first selected") { text(home, R.id.categoryname) == "Cleaning" }
        // Selecting a category also stores its background colour in Config.mColorBar; this is
        // Cleaning's.
        assertEquals("#2E7D32", Config.mColorBar)

        // Checked right after the click with no wait, so a tap must update the name and colour on
        // the spot.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals("Office", text(home, R.id.categoryname))
        assertEquals("#1565C0", Config.mColorBar)
        // the server's image arrives cross-faded (a failed load would show the plain error drawable)
        TestShop.waitUntil("image") { home.findViewById<ImageView>(R.id.categoryimage).drawable is TransitionDrawable }

        // scrolling selects the first fully visible category
        list.scrollBy(10_000, 0)
        assertEquals(1, (list.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition())
        assertEquals("Kitchen", text(home, R.id.categoryname))

        // browse takes the selected category along: its name as title, its colour on the bars
        home.findViewById<View>(R.id.categorybrowse).performClick()
        TestShop.waitUntil("sub-categories") { nav(home).currentDestination?.id == R.id.nav_categorylist }
        assertEquals("Kitchen", text(home, R.id.fragment_name))
        // Kitchen's background colour must reach the window's status bar on the sub-category
        // screen.
        assertEquals(Color.parseColor("#C62828"), home.window.statusBarColor)
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w200dp") // narrower than two categories
    fun aScrollWithNoCategoryFullyInSightKeepsTheSelection() {
        val home = TestShop.startHome()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        TestShop.waitUntil("first selected") { text(home, R.id.categoryname) == "Cleaning" }
        val list = home.findViewById<RecyclerView>(R.id.categoryrecycler)
        list.scrollBy(10, 0)
        // At 200 dp a 10 px scroll leaves no category wholly in view. The layout manager then
        // reports NO_POSITION, and the selection must stay on Cleaning instead of changing.
        assertEquals(RecyclerView.NO_POSITION, (list.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition())
        assertEquals("Cleaning", text(home, R.id.categoryname))
    }

    @Test
    fun aFailedLoadShowsTheErrorInsteadOfTheSpinner() {
        Config.END_POINTS = "http://127.0.0.1:1/index.php?route=api/" // nothing listens there
        val home = TestShop.startHome()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // The failure's message, which names the refused connection, is shown in the text view.
        TestShop.waitUntil("error") { text(home, R.id.text_home).contains("Connection refused") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // the fades end
        // Reaches the Store fragment through the nav host's primary navigation fragment to read
        // its own views once the fades end.
        val store = (home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!.requireView()
        // The spinner must be gone and the container shown, so the error is in sight instead of
        // the spinner.
        assertEquals(View.GONE, store.findViewById<View>(R.id.homeloading).visibility)
        assertEquals(View.VISIBLE, store.findViewById<View>(R.id.homecontainer).visibility)
    }
}
