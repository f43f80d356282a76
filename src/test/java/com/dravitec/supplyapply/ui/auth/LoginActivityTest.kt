/*
 * Robolectric tests for LoginActivity, from the form through the demo server to the next activity.
 * signIn builds a fresh activity, fills both fields and presses the button without waiting, so
 * each test waits itself for the asynchronous answer. Success is checked through the started
 * intent, the preferences that were written and whether the activity finishes. The first test also
 * launches Home from that intent and prints the texts it shows.
 */
package com.dravitec.supplyapply.ui.auth

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dravitec.supplyapply.Home
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.TestShop
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopstub.ShopServer

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun setUp() = TestShop.reset()

    /**
     * Each call builds a new LoginActivity, so the activities in one test keep their own error
     * state and started intents.
     */
    private fun signIn(email: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.loginemail.setText(email)
        login.loginpassword.setText(password)
        login.loginbutton.performClick()
        return login
    }

    /** The app's start: sign in with the demo account, reach Home and print what it shows. */
    @Test
    fun signInWithTheDemoAccountOpensHome() {
        val login = signIn(ShopServer.DEMO_EMAIL, ShopServer.DEMO_PASSWORD)
        // peek leaves the intent queued, so nextStartedActivity can still take it afterwards.
        TestShop.waitUntil("Home") { shadowOf(login).peekNextStartedActivity() != null }
        val next = shadowOf(login).nextStartedActivity
        assertEquals(Home::class.java.name, next.component!!.className)
        // Signing in stores the customer id and a non-empty cookie in the preferences.
        assertEquals(ShopServer.DEMO_CUSTOMER_ID, SupplyApplyPref.GETUSERID())
        assertTrue(SupplyApplyPref.GETJSONCOOKIEE().isNotEmpty())
        assertTrue(login.isFinishing)

        // Home is started with the exact intent LoginActivity sent.
        val home = Robolectric.buildActivity(Home::class.java, next).setup().get()
        // More than eight visible texts is taken as the sign that the categories have loaded.
        TestShop.waitUntil("categories") { texts(home.window.decorView).size > 8 }
        println("Home screen: " + texts(home.window.decorView).joinToString(" | "))
    }

    @Test
    fun refusesEmptyFieldsAndWrongPasswords() {
        val empty = signIn("", "secret")
        // An empty field is flagged on the form at once, with no request and no new activity.
        assertNotNull(empty.loginemail.error)
        val noPassword = signIn(ShopServer.DEMO_EMAIL, "")
        assertNotNull(noPassword.loginpassword.error)
        val wrong = signIn(ShopServer.DEMO_EMAIL, "wrong-password")
        // A wrong password is refused with a toast once the server answers.
        TestShop.waitUntil("refusal") { ShadowToast.getLatestToast() != null }
        assertNull(shadowOf(wrong).nextStartedActivity)
        assertNull(shadowOf(empty).nextStartedActivity)
        // None of the three failed attempts stored a user id.
        assertNull(SupplyApplyPref.GETUSERID())
    }

    @Test
    fun aSignedInCustomerGoesStraightToHome() {
        // With the signed-in state already stored, LoginActivity forwards to Home as soon as it is
        // created, without any input.
        TestShop.signIn()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(Home::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)
    }

    @Test
    fun anAccountWithoutLicenceIsSentToUploadLicense() {
        val login = signIn(ShopServer.UNLICENSED_EMAIL, ShopServer.UNLICENSED_PASSWORD)
        TestShop.waitUntil("UploadLicense") { shadowOf(login).peekNextStartedActivity() != null }
        val next = shadowOf(login).nextStartedActivity
        assertEquals(UploadLicense::class.java.name, next.component!!.className)
        // The unlicensed customer's id travels in the "userid" extra, while the preference stays
        // unset until the licence is uploaded.
        assertNotNull(next.getStringExtra("userid"))
        assertNull(SupplyApplyPref.GETUSERID())
    }

    /**
     * Collects the text of every shown, non-empty TextView depth-first in child order; isShown is
     * false if any ancestor is hidden, so texts behind hidden containers are skipped.
     */
    private fun texts(view: View): List<String> = when {
        view is TextView && view.isShown && view.text.isNotEmpty() -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
