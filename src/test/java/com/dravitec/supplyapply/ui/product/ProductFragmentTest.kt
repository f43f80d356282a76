/*
 * Robolectric tests of the product screen against the shop server that TestShop runs. Most tests
 * open a product by id and name through the home screen's navigation and wait for the loading view
 * to go. They then check the filled views, or click and wait until the server's cart or wishlist
 * shows the effect. Clicks lead to HTTP calls whose results arrive later, so most checks wait on a
 * condition instead of asserting at once. The last test passes the product model through a Parcel
 * without opening any screen.
 */
package com.dravitec.supplyapply.ui.product

import android.os.Parcel
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.TestShop
import com.dravitec.supplyapply.model.ImageList
import com.dravitec.supplyapply.model.Options
import com.dravitec.supplyapply.model.ProductDescModel
import com.dravitec.supplyapply.model.ProductOptionValuedesc
import com.dravitec.supplyapply.model.RecentViewed
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.dravitec.supplyapply.TestShop.text
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import shopstub.ShopServer

@RunWith(RobolectricTestRunner::class)
class ProductFragmentTest {

    /**
     * JUnit runs this before every test method, so each test's cart lines and wishlist start from
     * TestShop.reset's state and not from an earlier test's clicks.
     */
    @Before
    fun setUp() = TestShop.reset()

    /** Opens the product as the deals screen does and waits for the answer. */
    private fun open(id: String, name: String): Pair<ProductFragment, View> {
        val home = TestShop.startHome()
        // The two bundle keys carry the product id and the name the screen is opened with. The
        // cast fails the test if the destination is not a ProductFragment.
        val fragment = TestShop.navigate(home, R.id.nav_product, bundleOf("finalcatid" to id, "finalcatname" to name)) as ProductFragment
        val root = fragment.requireView()
        // The loading view goes to GONE both on success and on a server error (see
        // unknownProductShowsTheServerMessage), so later checks see a handled answer.
        TestShop.waitUntil("product answer") { root.findViewById<View>(R.id.productdetailloading).visibility == View.GONE }
        return fragment to root
    }

    /**
     * The app posts its cart and wishlist calls as this customer, so the server's lists for this
     * id are the ones the assertions read.
     */
    private val customer = ShopServer.DEMO_CUSTOMER_ID

    @Test
    fun showsTheProductAndAddsTheChosenOptionToTheCart() {
        val (_, root) = open("50", "Paper Towels")
        assertEquals("Paper Towels", text(root, R.id.pdesc_title))
        assertEquals("PT-100", text(root, R.id.pdesc_model))
        // The price text may carry non-breaking spaces; turning them into plain spaces lets it
        // compare with an ordinary string.
        assertEquals("CDN 2.50 /pc", text(root, R.id.pdesc_pricepc).replace('\u00a0', ' '))
        assertEquals("CDN 28.00 /case", text(root, R.id.pdesc_pricecase).replace('\u00a0', ' '))
        assertEquals("In Stock", text(root, R.id.pdesc_stock))
        assertTrue(text(root, R.id.pdesc_uselist).contains("paper towels"))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.similiar_inst).visibility)
        // the rows the list lays out, not just the adapter's items
        val similar = root.findViewById<RecyclerView>(R.id.similiar_recycler)
        // Waits for two laid-out child views, not the adapter count, because TestShop.row reads
        // views that must already exist.
        TestShop.waitUntil("similar rows") { similar.childCount == 2 }
        assertEquals(listOf("Paper Plates CDN 18.00", "Printer Paper Ream CDN 7.99"), (0..1).map { TestShop.row(similar, it) }.map {
            text(it, R.id.similar_name) + " " + text(it, R.id.similar_price).replace('\u00a0', ' ')
        })

        // the unit shown is the one that goes in: by case first, then by piece
        assertEquals("By Case", text(root, R.id.pdesc_BycasePc))
        // One increase takes the quantity to 2. The server keys its cart as
        // productId:optionValueId:qty, so By Case lands as 50:302:2.
        root.findViewById<View>(R.id.pdesc_increase).performClick()
        root.findViewById<View>(R.id.pdesc_addtocart).performClick()
        TestShop.waitUntil("case in cart") { TestShop.server.cartLines(customer) == listOf("50:302:2") }
        root.findViewById<View>(R.id.pdesc_BycasePc).performClick()
        assertEquals("By Piece", text(root, R.id.pdesc_BycasePc))
        root.findViewById<View>(R.id.pdesc_decrease).performClick()
        root.findViewById<View>(R.id.pdesc_addtocart).performClick()
        TestShop.waitUntil("piece in cart") { TestShop.server.cartLines(customer) == listOf("50:302:2", "50:301:1") }
        // The toast starts with the server's cart/add message, "Success: You have added ...".
        TestShop.waitUntil("toast") { ShadowToast.getTextOfLatestToast()?.startsWith("Success") == true }
    }

    @Test
    fun anAnswerAfterTheScreenWasLeftStillFillsIt() {
        // The screen is left before the product answer arrives, and the kept root must still get
        // the case price once it does.
        val root = TestShop.openAndLeave(TestShop.startHome(), R.id.nav_product, bundleOf("finalcatid" to "50", "finalcatname" to "Paper Towels"))
        TestShop.waitUntil("prices") { text(root, R.id.pdesc_pricecase).replace('\u00a0', ' ') == "CDN 28.00 /case" }
    }

    @Test
    fun wishlistTogglesTheIconAndTheServerList() {
        val (_, root) = open("50", "Paper Towels")
        val heart = root.findViewById<View>(R.id.pdesc_wishlist)
        // Drawables loaded from the same resource share a constant state, so comparing constant
        // states tells which heart the button's background shows.
        fun shows(res: Int) = heart.background.constantState == ContextCompat.getDrawable(root.context, res)!!.constantState
        assertTrue(shows(R.drawable.ic_wishlist))
        heart.performClick()
        // The wait holds until the server's list and the icon agree, since the icon may change
        // before or after the call returns.
        TestShop.waitUntil("added") { "50" in TestShop.server.wishlist(customer) && shows(R.drawable.ic_added_wishlist) }
        heart.performClick()
        TestShop.waitUntil("removed") { "50" !in TestShop.server.wishlist(customer) && shows(R.drawable.ic_wishlist) }
    }

    @Test
    fun productWithoutOptionsHidesTheToggleAndAddsWithoutOption() {
        val (_, root) = open("55", "Printer Paper Ream")
        // Product 55 has no option, so the unit toggle is hidden but keeps its space (INVISIBLE,
        // not GONE).
        assertEquals(View.INVISIBLE, root.findViewById<View>(R.id.pdesc_BycasePc).visibility)
        root.findViewById<View>(R.id.pdesc_addtocart).performClick()
        TestShop.waitUntil("in cart") { TestShop.server.cartLines(customer) == listOf("55::1") }
    }

    @Test
    fun unknownProductShowsTheServerMessage() {
        // Id 999 is not in the shop data, so the server answers success false with "Product not
        // found: 999". The screen must show that message unchanged.
        val (_, root) = open("999", "Nothing")
        val error = root.findViewById<TextView>(R.id.txt_pderror)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals("Product not found: 999", error.text.toString())
    }

    @Test
    fun tappingTheImageOpensThePopup() {
        val (fragment, root) = open("50", "Paper Towels")
        val pager = root.findViewById<View>(R.id.pdesc_images)
        // A down and an up at the same point, 50 ms apart, make a tap on the image pager rather
        // than a drag.
        val t = SystemClock.uptimeMillis()
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        TestShop.waitUntil("dialog") { fragment.parentFragmentManager.findFragmentByTag("fragment_alert") is ImageViewDialog }
        val dialog = fragment.parentFragmentManager.findFragmentByTag("fragment_alert") as ImageViewDialog
        // The server builds each popup URL from the image name plus "-popup", so this checks that
        // the dialog got the popup image and not the thumb.
        assertTrue(dialog.requireArguments().getString(ImageViewDialog.POPUP)!!.endsWith("/image/paper-towels-popup.png"))
    }

    @Test
    fun productDescModelSurvivesAParcel() {
        val value = ProductOptionValuedesc("301", "1", "By Piece", "", "", "2.50", "")
        val similar = RecentViewed("52", "t.png", "Plates", "18.00", true, false, "1", 3)
        val model = ProductDescModel("50", "Paper Towels", "240", "1", "PT-100", "0", "2020-05-04", "2020-05-05", "3", 4,
            "<p>d</p>", "In Stock", listOf(ImageList("a.png", "b.png")), "28.00", true, false, Options("201", listOf(value)),
            true, false, true, listOf(similar), emptyList(), listOf(similar, similar))
        val parcel = Parcel.obtain()
        model.writeToParcel(parcel, 0)
        // Rewinds to the start, because writing leaves the position at the end and
        // createFromParcel would otherwise read nothing that was written.
        parcel.setDataPosition(0)
        assertEquals(model, ProductDescModel.CREATOR.createFromParcel(parcel))
        parcel.recycle()
    }
}
