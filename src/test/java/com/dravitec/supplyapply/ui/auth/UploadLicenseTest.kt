/*
 * Robolectric tests for the licence upload screen that LoginActivity opens for a customer with no
 * licence. The Documents provider stands in for the document picker: it gives each content URI a
 * display name and a MIME type taken from its suffix, while the bytes come from streams registered
 * on the shadow content resolver. pick taps the picker, checks that a chooser was started and
 * hands its result back with the URI. The tests check the toasts, the preview, the confirmation
 * dialog and the licence URL the server and preferences end up holding.
 */
package com.dravitec.supplyapply.ui.auth

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.widget.TextView
import com.dravitec.supplyapply.TestShop
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_upload_license.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopstub.ShopServer
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.URL
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class UploadLicenseTest {
    /**
     * Must match the authority registered in setUp and the URIs pick builds, or the resolver finds
     * no provider.
     */
    private val AUTHORITY = "com.dravitec.supplyapply.test.documents"

    /** The document picker's provider: names and types (none for .bin) of content://AUTHORITY/<name> (streams: registerInputStream). */
    class Documents : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = if (uri.toString().endsWith(".pdf")) "application/pdf" else if (uri.toString().endsWith(".bin")) null else "image/jpeg"
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    }

    @Before
    fun setUp() {
        TestShop.reset()
        // Registers the provider so the screen's resolver gets names and types for these URIs.
        Robolectric.setupContentProvider(Documents::class.java, AUTHORITY)
        // as on newer platforms: reading may be granted, writing never is
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** Signs in as LoginActivity's unlicensed customer and opens the screen it is sent to. */
    private fun openFromSignIn(): UploadLicense {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.loginemail.setText(ShopServer.UNLICENSED_EMAIL)
        login.loginpassword.setText(ShopServer.UNLICENSED_PASSWORD)
        login.loginbutton.performClick()
        TestShop.waitUntil("UploadLicense") { shadowOf(login).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(UploadLicense::class.java, shadowOf(login).nextStartedActivity).setup().get()
    }

    /** Taps the picker and answers the document chooser with [bytes] named [name] (null: a document that can't be read). */
    private fun pick(screen: UploadLicense, name: String, bytes: ByteArray?) {
        val uri = Uri.parse("content://$AUTHORITY/$name")
        // A null byte array registers no stream, so opening that URI fails like an unreadable
        // document.
        bytes?.let { shadowOf(screen.contentResolver).registerInputStream(uri, ByteArrayInputStream(it)) }
        screen.licensepicker.performClick()
        val chooser = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        // Answers the chooser as if the user picked the document, with the URI as the result's
        // data.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun anUnlicensedCustomerUploadsAnImageOfTheLicence() {
        val screen = openFromSignIn()
        // The picture is a 40×30 PNG, but the provider reports image/jpeg from the ".jpg" name, so
        // the screen goes by the reported type and not the content.
        val bytes = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        pick(screen, "licence.jpg", bytes)
        assertEquals("file selection type is : licence.jpg  .jpg ", ShadowToast.getTextOfLatestToast())
        val side = screen.licensepicker.width
        TestShop.waitUntil("the preview") {   // the picked image, centre-cropped to the picker (not an icon)
            (screen.licensepicker.drawable as? BitmapDrawable)?.bitmap?.let { it.width == side && it.height == side } == true
        }

        screen.Licensecontinue.performClick()
        TestShop.waitUntil("the confirmation") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text
        assertEquals("Your licence has been uploaded", message.toString())
        // The server keeps the licence URL under the id from the "userid" extra.
        val url = TestShop.server.license(screen.intent.getStringExtra("userid")!!)!!
        assertTrue(url.endsWith(".jpg"))
        assertEquals(url, SupplyApplyPref.GETUSERLICENSE())
        // Downloading the stored URL returns exactly the bytes that were picked, so the file went
        // up unchanged.
        assertTrue(bytes.contentEquals(URL(url).readBytes()))
    }

    @Test
    fun continueNeedsAFileOfAtMost4MiB() {
        val screen = openFromSignIn()
        screen.Licensecontinue.performClick()
        // With nothing picked, continue only shows a toast.
        assertEquals("Please select License to upload...", ShadowToast.getTextOfLatestToast())

        pick(screen, "scan.pdf", ByteArray(1000))
        assertEquals("file selection type is : scan.pdf  .pdf ", ShadowToast.getTextOfLatestToast())
        // 4 × 1024 × 1024 + 1 = 4,194,305 bytes, one byte over the limit, is refused.
        pick(screen, "huge.jpg", ByteArray(4 * 1024 * 1024 + 1))
        assertEquals("File size exceeded! max length 4 mb", ShadowToast.getTextOfLatestToast())
        screen.Licensecontinue.performClick()
        // The refused pick also dropped the PDF picked before it.
        assertEquals("Please select License to upload...", ShadowToast.getTextOfLatestToast())
        // a second pick that can't be read does not leave the first one selected
        pick(screen, "scan.pdf", ByteArray(1000))
        pick(screen, "gone.pdf", null)
        screen.Licensecontinue.performClick()
        assertEquals("Please select License to upload...", ShadowToast.getTextOfLatestToast())
        // a file of no known type is refused with a message
        pick(screen, "licence.bin", ByteArray(1000))
        screen.Licensecontinue.performClick()
        assertEquals("Something not right!. try after some time", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, screen.licenseloading.visibility)   // no upload started
        assertNull(TestShop.server.license(screen.intent.getStringExtra("userid")!!))
    }
}
