/*
 * Robolectric tests for the account screen, reached from Home through Settings. openAccount opens
 * Settings from the menu, waits for its first row, runs an optional hook and then taps that row to
 * navigate to the account destination. The hook lets a test change stored preferences after Home
 * has started but before the account request is made. Assertions compare the bound views with the
 * demo customer's data held by the stub server.
 */
package com.dravitec.supplyapply.ui.account

import android.view.View
import android.widget.CompoundButton
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.dravitec.supplyapply.Home
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.TestShop
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.dravitec.supplyapply.TestShop.text
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import shopstub.ShopServer

@RunWith(RobolectricTestRunner::class)
class AccountFragmentTest {

    @Before
    fun setUp() = TestShop.reset()


    /** Home, menu Settings, [beforeAccount], row Account. */
    private fun openAccount(beforeAccount: () -> Unit = {}): Home {
        val home = TestShop.startHome()
        val nav = (home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        shadowOf(home).clickMenuItem(R.id.nav_setting)
        TestShop.waitUntil("settings rows") { home.findViewById<RecyclerView>(R.id.setting_recycler)?.findViewHolderForAdapterPosition(0) != null }
        beforeAccount()
        home.findViewById<RecyclerView>(R.id.setting_recycler).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestShop.waitUntil("account screen") { nav.currentDestination?.id == R.id.nav_account }
        return home
    }

    @Test
    fun theAccountShowsTheCustomersDetailsAndPreferences() {
        val home = openAccount()
        TestShop.waitUntil("details") { text(home, R.id.staccname) == "Demo Customer" }
        assertEquals("demo@supplyapply.test", text(home, R.id.staccemail))
        assertEquals("604-555-0100", text(home, R.id.staccphone))
        // the server sends no password: the placeholder stands in
        assertEquals(home.getString(R.string.password_value), text(home, R.id.staccpassword))
        // The licence is read from the server rather than written out, so the test follows
        // whatever the server stores for the demo customer.
        assertEquals(TestShop.server.license(ShopServer.DEMO_CUSTOMER_ID), text(home, R.id.stacclicense))
        // The address lines come back joined with a newline.
        assertEquals("12 Harbour Street\nVancouver, BC V6B 1A1", text(home, R.id.staccaddress))
        assertTrue(home.findViewById<CompoundButton>(R.id.stacc_swnotifications).isChecked)
        assertFalse(home.findViewById<CompoundButton>(R.id.stacc_swnewsletter).isChecked)
        // On success the details container is shown while the spinner and the message view are
        // both hidden.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.setaccountcontainer).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.setaccountloading).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.txt_setaccount).visibility)
    }

    @Test
    fun anAnswerAfterTheScreenWasLeftStillFillsIt() {
        // openAndLeave returns the account screen's root view after navigating away, so the check
        // runs on views no longer on screen.
        val root = TestShop.openAndLeave(TestShop.startHome(), R.id.nav_account)
        // The password placeholder only appears once the details are bound, so it marks that the
        // late answer was applied.
        TestShop.waitUntil("details") { text(root, R.id.staccpassword) == root.context.getString(R.string.password_value) }
    }

    @Test
    fun anUnknownCustomerGetsTheServersMessage() {
        // Replacing the stored user id after Home has started makes the account request ask for an
        // id the server does not know.
        val home = openAccount { SupplyApplyPref.PUTUSERID("999") }
        TestShop.waitUntil("message") { text(home, R.id.txt_setaccount) == "Unknown customer: 999" }
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.txt_setaccount).visibility)
    }
}
