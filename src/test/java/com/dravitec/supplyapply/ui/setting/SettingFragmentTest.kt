/*
 * Robolectric tests of the settings screen, opened from the home activity's menu. Each row must
 * open its destination. Signing out must either record the logout, clear the stored customer and
 * start the login screen, or, when the call fails, leave the customer signed in. openSettings
 * waits for the navigation, and rows waits until the fifth row is bound before any row is touched.
 * Results are read from the nav controller, toasts, started activities, stored preferences and the
 * server's logout record.
 */
package com.dravitec.supplyapply.ui.setting

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.Home
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.TestShop
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.dravitec.supplyapply.ui.auth.LoginActivity
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.dravitec.supplyapply.TestShop.nav
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopstub.ShopServer

@RunWith(RobolectricTestRunner::class)
class SettingFragmentTest {

    @Before
    fun setUp() = TestShop.reset()


    /** The settings list once its rows are laid out. */
    private fun rows(home: Home): RecyclerView {
        // Position 4 is the last of the five rows the tests click, so once its holder exists every
        // clicked row is laid out.
        TestShop.waitUntil("settings rows") { home.findViewById<RecyclerView>(R.id.setting_recycler)?.findViewHolderForAdapterPosition(4) != null }
        return home.findViewById(R.id.setting_recycler)
    }

    private fun openSettings(): Home {
        val home = TestShop.startHome()
        shadowOf(home).clickMenuItem(R.id.nav_setting)
        TestShop.waitUntil("settings screen") { nav(home).currentDestination?.id == R.id.nav_setting }
        return home
    }

    @Test
    fun eachRowOpensItsDestinationAndDarkModeAnswers() {
        val home = openSettings()
        val destinations = listOf("Account" to R.id.nav_account, "Orders" to R.id.nav_order, "Wishlist" to R.id.nav_wishlist,
            "About Us" to R.id.nav_about, "FAQs" to R.id.nav_faqs)
        // Each round pops back to settings and calls rows(home) again, so the next row is clicked
        // on a settings list that has been laid out afresh.
        destinations.forEachIndexed { position, (title, destination) ->
            val row = rows(home).findViewHolderForAdapterPosition(position)!!.itemView
            assertEquals(title, row.findViewById<TextView>(R.id.setting_item_title).text.toString())
            row.performClick()
            TestShop.waitUntil(title) { nav(home).currentDestination?.id == destination }
            nav(home).popBackStack()
        }

        val darkMode = rows(home).rootView.findViewById<SwitchMaterial>(R.id.setting_darkmode)
        darkMode.isPressed = true
        darkMode.performClick()
        assertEquals("Enable _ Work Under Development...", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun signOutTellsTheServerClearsTheCustomerAndOpensLogin() {
        val home = openSettings()
        // ShopServer.handle is synchronized on the server, so holding its monitor here keeps the
        // sign-out answer from being produced until the back navigation and the looper idle have
        // both run.
        synchronized(TestShop.server) { // the customer goes back before the answer arrives
            home.findViewById<TextView>(R.id.settingSignout).performClick()
            nav(home).popBackStack()
            shadowOf(Looper.getMainLooper()).idle()
        }
        TestShop.waitUntil("login screen") { shadowOf(home).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // The server records the device_token of every logout, so this checks that the app sent
        // its stored FCM token, once.
        assertEquals(listOf(SupplyApplyPref.GETFCMTOKEN()), TestShop.server.loggedOut())
        assertNull(SupplyApplyPref.GETUSERID())
        assertTrue(home.isFinishing)
    }

    @Test
    fun aFailedSignOutKeepsTheCustomerSignedIn() {
        val home = openSettings()
        // Changing the route prefix makes the server see an unknown route and answer a 404
        // carrying a JSON failure.
        Config.END_POINTS = Config.END_POINTS.replace("route=api/", "route=gone/")
        home.findViewById<TextView>(R.id.settingSignout).performClick()
        TestShop.waitUntil("error toast") { ShadowToast.getTextOfLatestToast() == "Sign out failed, try after some time" }
        // an answer that is not JSON (here an image)
        ShadowToast.reset()
        // The endpoint now points at /image/signout.png, which the server answers with PNG bytes
        // whatever the query holds.
        Config.END_POINTS = TestShop.server.endpoint().replace("index.php", "image/signout.png")
        home.findViewById<TextView>(R.id.settingSignout).performClick()
        TestShop.waitUntil("error toast") { ShadowToast.getTextOfLatestToast() == "Sign out failed, try after some time" }
        // After both failed calls the stored user id is still the demo customer's, and the
        // activity stays open.
        assertEquals(ShopServer.DEMO_CUSTOMER_ID, SupplyApplyPref.GETUSERID())
        assertFalse(home.isFinishing)
    }
}
