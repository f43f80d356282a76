/*
 * Reads the stored id before any layout is set, so a signed-in start never shows the form. The
 * login answer decides what is stored. Only an answer whose data carries a licence saves the id,
 * cookie and licence. Otherwise only the id is passed to UploadLicense as the "userid" extra and
 * nothing is stored, so the next start shows this screen again.
 */
package com.dravitec.supplyapply.ui.auth

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dravitec.supplyapply.Home
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.dravitec.supplyapply.R
import kotlinx.android.synthetic.main.activity_login.*
import org.json.JSONException
import org.json.JSONObject

/**
 * The launcher: a stored customer goes straight to Home, anyone else signs in here. An account
 * without a licence is sent to UploadLicense first.
 */
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (SupplyApplyPref.GETUSERID() != null) {
            openHome()
            // Returns before setContentView, because openHome has already finished this activity.
            return
        }
        setContentView(R.layout.activity_login)
        loginbutton.setOnClickListener { signIn() }
    }

    private fun signIn() {
        val email = loginemail.text.toString().trim()
        // The email is trimmed, but the password is sent exactly as typed.
        val password = loginpassword.text.toString()
        if (email.isEmpty()) {
            loginemail.error = getString(R.string.login_email_required)
            return
        }
        if (password.isEmpty()) {
            loginpassword.error = getString(R.string.login_password_required)
            return
        }
        val loginRequest = object : StringRequest(Request.Method.POST, Config.END_POINTS + "customer/login",
            Response.Listener { response ->
                try {
                    val resp = JSONObject(response)
                    // Success is read as the text "true", and any other value counts as a refusal.
                    if (resp.getString("success") == "true") {
                        val data = resp.getJSONObject("data")
                        val customerId = data.getString("customer_id")
                        // optString gives an empty string when license is absent, so a missing key
                        // and an empty value both lead to UploadLicense.
                        val license = data.optString("license")
                        if (license.isEmpty()) {
                            startActivity(Intent(this@LoginActivity, UploadLicense::class.java).putExtra("userid", customerId))
                        } else {
                            SupplyApplyPref.PUTUSERID(customerId)
                            SupplyApplyPref.PUTJSONCOOKIEE(data.getString("cookie_id"))
                            SupplyApplyPref.PUTUSERLICENSE(license)
                            openHome()
                        }
                    } else {
                        RootUtil.ABHIToast(resp.getString("message"))
                    }
                } catch (e: JSONException) {
                    RootUtil.ABHIToast(e.localizedMessage)
                }
            },
            Response.ErrorListener { error -> RootUtil.ABHIToast("Sign in failed: " + error.message) }) {
            // Volley reads this when the request is sent, using the email and password already
            // checked above.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                params["email"] = email
                params["password"] = password
                return params
            }
        }
        // A 9 s timeout with one retry. With a multiplier of 1, Volley doubles the timeout to 18 s
        // for that retry.
        loginRequest.retryPolicy = DefaultRetryPolicy(9000, 1, 1f)
        SupplyApply.getInstance().addToRequestQueue(loginRequest, TAG)
    }

    private fun openHome() {
        startActivity(Intent(this, Home::class.java))
        // finish removes the login screen, so Back from Home leaves the app.
        finish()
    }

    companion object {
        const val TAG = "Login"
    }
}
