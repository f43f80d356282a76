/*
 * Lets the user pick an image or PDF license, shows a preview, and uploads it as a multipart
 * request along with a user id and a device token. A tap on the picker checks storage permission
 * and opens the system document chooser. onActivityResult keeps the chosen URI and passes it to
 * PickiT, and PickiTonCompleteListener then resolves it to a local file, checks its size, records
 * the extension and draws the preview. The Continue button sends fileUri, filePath and extension
 * through upload_file to Retrofit. A successful upload shows a dialog whose OK button finishes the
 * activity.
 */
package com.dravitec.supplyapply.ui.auth

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson
import com.hbisoft.pickit.PickiT
import com.hbisoft.pickit.PickiTCallbacks
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.LicenseModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.networking.RetrofitClient
import com.dravitec.supplyapply.stuff.GlideApp
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref

import kotlinx.android.synthetic.main.activity_upload_license.*

import java.io.File
import java.util.Objects

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is its own click listener and its own PickiT callback receiver, so the three views
 * and PickiT's path resolution all report back into this class.
 */
class UploadLicense : AppCompatActivity(), View.OnClickListener, PickiTCallbacks {

    /**
     * Request code that onActivityResult matches to recognise the chooser's result.
     */
    private val SELECT_FILE_REQUEST = 777
    private val PERMISSION_REQ_ID_RECORD_AUDIO = 22
    /**
     * Evaluates to 23, and onRequestPermissionsResult matches on this value.
     */
    private val PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE = PERMISSION_REQ_ID_RECORD_AUDIO + 1
    /**
     * Set by the first back press and cleared again 2000 ms later by a posted Handler task.
     */
    private var doubleBackToExitPressedOnce = false
    /**
     * Sent as the "userid" part, and chosen in onCreate from the intent, the preferences or
     * Config.
     */
    private var customerdata: String? = null
    private var fileUri: Uri? = null
    /**
     * A null here means no usable file, and Continue refuses to upload. It is set only by
     * PickiTonCompleteListener.
     */
    private var filePath: File? = null
    private var fileName: String? = null
    /**
     * Keeps the leading dot, e.g. ".pdf", and is sent unchanged as the license format part.
     */
    private var extension: String? = null
    private lateinit var pickiT: PickiT
    override fun onClick(v: View?) {
        when (v?.id) {
            // When permission is missing, the request starts here and the chooser opens later from
            // onRequestPermissionsResult.
            R.id.licensepicker, R.id.txtliecncepicker -> {

                if (checkSelfPermission())
                    getFileChooser()
            }

            R.id.Licensecontinue -> {
                try {
                    // filePath guards the upload while fileUri is what gets passed in. Both come
                    // from the same pick: fileUri is set in onActivityResult and filePath in the
                    // completion listener.
                    if (filePath != null)
                        upload_file(fileUri!!)
                    else
                        RootUtil.ABHIToast("Please select License to upload...")
                } catch (e: Exception) {
                    e.printStackTrace()
                    RootUtil.ABHIToast("Something not right!. try after some time")
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_license)
        pickiT = PickiT(this, this)
        val data = intent.extras
        // Order of choice: the "userid" intent extra, then the stored user id, then Config.custid.
        if (data != null)
            customerdata = data.getString("userid")
        else
            customerdata = if (SupplyApplyPref.GETUSERID() != null) SupplyApplyPref.GETUSERID() else Config.custid
        licensepicker.setOnClickListener(this)
        txtliecncepicker.setOnClickListener(this)
        Licensecontinue.setOnClickListener(this)
        // This only warns. A null token later makes createPartFromString throw during upload, and
        // onClick's catch turns that into a toast.
        if (SupplyApplyPref.GETFCMTOKEN() == null)
            RootUtil.ABHIToast("Device token found null! please try after some time...")
    }


    /**
     * Only READ_EXTERNAL_STORAGE is checked, the one that onRequestPermissionsResult looks at, but
     * READ and WRITE are requested together. Returns true only when READ is already granted.
     */
    private fun checkSelfPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ), PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE
            )
            return false
        }
        return true
    }

    private fun getFileChooser() {
        // Checked again because onRequestPermissionsResult calls this method directly.
        if (checkSelfPermission()) {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)

            val mimeTypes =
                arrayOf("image/*", "application/pdf")  // Here specify all mime types that
            // you want to upload in your
            // app

            intent.type = if (mimeTypes.size == 1) mimeTypes[0] else "*/*"
            if (mimeTypes.isNotEmpty())
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            intent.putExtra(
                Intent.EXTRA_ALLOW_MULTIPLE,
                false
            ) // if you want to upload only a single file
            intent.putExtra("return-data", true)
            // Assigning flags replaces any flags set earlier, leaving only read permission on the
            // returned URI.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

            try {
                startActivityForResult(
                    Intent.createChooser(
                        intent,
                        "Select Image/Pdf File to Upload"
                    ), SELECT_FILE_REQUEST
                )
            } catch (ex: ActivityNotFoundException) {
                RootUtil.ABHIToast("Please install a File Manager.")
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQ_ID_WRITE_EXTERNAL_STORAGE) {
            // Only the first result is checked, which is READ_EXTERNAL_STORAGE because it comes
            // first in the requested array.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getFileChooser()
            } else {
                RootUtil.ABHIToast("No permission for " + Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled chooser or an empty result fails this test and leaves the earlier selection
        // as it was.
        if (requestCode == SELECT_FILE_REQUEST && resultCode == AppCompatActivity.RESULT_OK && data != null && data.data != null) {
            try {
                fileUri = data.data
                // The earlier file no longer counts; the resolved file path arrives in
                // PickiTonCompleteListener, not as a return value.
                filePath = null
                pickiT.getPath(data.data!!, Build.VERSION.SDK_INT)
                Licensecontinue.isEnabled = pickiT != null

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    override fun PickiTonStartListener() {
    }

    override fun PickiTonProgressUpdate(progress: Int) {
    }

    override fun PickiTonCompleteListener(
        path: String?,
        wasDriveFile: Boolean,
        wasUnknownProvider: Boolean,
        wasSuccessful: Boolean,
        Reason: String?
    ) {
        try {
            // A null path throws here and is caught below. filePath then stays null.
            filePath = File(path!!)
            // Takes the text after the last slash, so "/storage/docs/lic.pdf" gives "lic.pdf".
            fileName = path.substring(path.lastIndexOf("/") + 1)

            // 4194304 bytes is 4 × 1024 × 1024. A 5 MB file clears filePath, so a later Continue
            // shows the "Please select License" toast.
            if (filePath!!.length() > 4194304) {
                filePath = null
                RootUtil.ABHIToast("File size exceeded! max length 4 mb")
            } else {
                // Takes the text from the last dot onward, e.g. "lic.pdf" gives ".pdf".
                extension =
                    path.substring(path.lastIndexOf("."))


                // Only these three exact strings count as images. Every other extension shows the
                // PDF icon as its preview.
                if (extension == ".jpg" || extension == ".png" || extension == ".jpeg") {

                    RootUtil.ABHIToast(
                        "file selection type is : " +
                                "" + fileName + "  " + extension + " "
                    )

                    // The preview loads from the content URI rather than the resolved path. Disk
                    // caching is off, so picking a new file loads afresh.
                    GlideApp.with(applicationContext)
                        .load(fileUri)
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.drawable.ic_sp_placeholder)
                        .centerCrop()
                        .apply(RequestOptions.centerCropTransform())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(licensepicker)

                } else {
                    RootUtil.ABHIToast(
                        "file selection type is : " +
                                "" + fileName + "  " + extension + " "
                    )

                    GlideApp.with(applicationContext)
                        .load(R.drawable.ic_pdf)
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.drawable.ic_sp_placeholder)
                        .centerCrop()
                        .apply(RequestOptions.fitCenterTransform())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(licensepicker)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun upload_file(path: Uri) {

        /**
         * attaching image part into multipart body
         */
        if (customerdata.isNullOrEmpty())
            // An empty string keeps createPartFromString's non-null assertion from throwing for
            // the user id part.
            customerdata = ""

        val userid = createPartFromString(customerdata)
        val gcmtoken = createPartFromString(SupplyApplyPref.GETFCMTOKEN())
        // The extension goes as a plain text part, dot included.
        val licenseformat = createPartFromString(extension)

        // The MIME type comes from the content resolver for the picked URI. If it is null,
        // requireNonNull throws, and onClick's catch shows a toast.
        val requestBody = filePath!!.asRequestBody(
            Objects.requireNonNull(contentResolver.getType(path)).toMediaTypeOrNull()
        )
        // The server receives the file under form field "file", named after the resolved local
        // file.
        val file = MultipartBody.Part.createFormData("file", filePath!!.name, requestBody)

        // Both onResponse and onFailure hide the progress view again.
        showProgress(true)

        RetrofitClient.getInstance().api.uploadLicense(
            userid, gcmtoken, licenseformat, file
        ).enqueue(object : Callback<LicenseModel> {
            override fun onResponse(
                call: Call<LicenseModel>,
                response: Response<LicenseModel>
            ) {
                if (response.isSuccessful) {
                    // The body is asserted non-null on any 2xx response. Its success flag decides
                    // between the confirmation dialog and a toast.
                    if (response.body()!!.success) {
                        showAlert(response.body()!!.message)
                        // Stores the returned license URL in preferences only when the upload
                        // succeeds.
                        SupplyApplyPref.PUTUSERLICENSE(response.body()!!.licenseUrl)
                    } else {
                        RootUtil.ABHIToast(response.body()!!.message)

                    }
                    Log.e(
                        "media file",
                        "Upload License Response: " + Gson().toJson(response.body())
                    )
                } else {
                    RootUtil.ABHIToast("Something not right!. try after some time")
                }
                showProgress(false)

            }

            override fun onFailure(
                call: Call<LicenseModel>,
                t: Throwable
            ) {
                showProgress(false)
                RootUtil.ABHIToast("Retry again:  ---->" + t.message)
                Log.e(
                    "Image file",
                    "on error is called and the error is  ----> " + t.localizedMessage
                )

            }
        })
    }


    /**
     * Wraps a value as a form-data text part. A null argument throws NullPointerException through
     * the assertion.
     */
    private fun createPartFromString(descriptionString: String?): RequestBody {
        return descriptionString!!.toRequestBody(MultipartBody.FORM)
    }

    /**
     * Cross-fades the form container and the loading view. Visibility is set at once and again
     * when each animation ends, so the final state holds even if the fade is interrupted.
     */
    private fun showProgress(show: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)
            licensecontainer.visibility = if (show) View.GONE else View.VISIBLE
            licensecontainer.animate().setDuration(shortAnimTime.toLong())
                .alpha((if (show) 0 else 1).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        licensecontainer.visibility = if (show) View.GONE else View.VISIBLE
                    }
                })
            licenseloading.visibility = if (show) View.VISIBLE else View.GONE
            licenseloading.animate().setDuration(shortAnimTime.toLong())
                .alpha((if (show) 1 else 0).toFloat())
                .setListener(object : AnimatorListenerAdapter() {


                    override fun onAnimationEnd(animation: Animator) {
                        licenseloading.visibility = if (show) View.VISIBLE else View.GONE
                    }
                })
        } else {
            // Before Lollipop the two views simply swap visibility, with no animation.
            licenseloading.visibility = if (show) View.VISIBLE else View.GONE
            licensecontainer.visibility = if (show) View.GONE else View.VISIBLE
        }
    }

    /**
     * The dialog can't be cancelled, so OK is the only way out, and OK finishes the activity.
     */
    private fun showAlert(message: String?) {
        MaterialAlertDialogBuilder(this)
            .setMessage(message)
            .setTitle("ACCOUNT CONFIRMATION")
            .setCancelable(false)
            .setPositiveButton(
                "OK"
            ) { dialog, id ->
                finishAfterTransition()
            }.show()
    }

    override fun onBackPressed() {
        // Leaving needs two presses within 2000 ms. The first press only sets the flag and
        // schedules its reset.
        if (!doubleBackToExitPressedOnce) {
            this.doubleBackToExitPressedOnce = true
            RootUtil.ABHIToast("Press again to go back.")
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
            return
        } else {
            // On the second press, PickiT's temporary files are deleted before the activity
            // closes.
            pickiT.deleteTemporaryFile()
        }
        super.onBackPressed()
    }

    /**
     * Deletes PickiT's temporary files, except during configuration changes,
     * so the selected file path stays valid after the activity is recreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (!isChangingConfigurations) {
            pickiT.deleteTemporaryFile()
        }
    }
}
