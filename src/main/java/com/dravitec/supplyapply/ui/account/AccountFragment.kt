/*
 * Loads the signed-in customer's account details from the server and fills an account form with
 * them, including notification and newsletter switches. onCreateView inflates the layout, swaps
 * the form for a loading view through showProgress, and queues a Volley POST that carries the
 * stored customer id. The response listener reads the success flag and message with JSONObject,
 * then maps the same JSON onto Accountmodel with Gson to fill the fields. Each outcome (server
 * success, server refusal, parse error or network error) writes a message into the view model's
 * text, which an observer copies into the status label, and then calls showProgress(false). The
 * options menu comes from account_menu, with its search and confirm items hidden.
 */
package com.dravitec.supplyapply.ui.account

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.Accountmodel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref

import org.json.JSONException
import org.json.JSONObject

class AccountFragment : Fragment() {

    /**
     * Assigned in onCreateView; the listeners write its _text directly, and its text LiveData
     * feeds the status label.
     */
    private lateinit var accountViewModel: AccountViewModel
    /**
     * Assigned only inside the success branch of the response listener, so reading it before a
     * successful response throws UninitializedPropertyAccessException.
     */
    private lateinit var userdata: Accountmodel
    /**
     * Newsletter choice made by the user; it changes only on real taps, not when the switch is set
     * from loaded data.
     */
    private var swnotify: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
        // onOptionsItemSelected are not invoked.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the same view model is returned when the view is recreated
        // while the fragment lives.
        accountViewModel =
            ViewModelProvider(this).get(AccountViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_account, container, false)

        val textView: TextView = root.findViewById(R.id.txt_setaccount)

        // Bound to viewLifecycleOwner so the observer is removed with the view and never writes
        // into a destroyed TextView.
        accountViewModel.text.observe(
            viewLifecycleOwner,
            Observer {
                textView.text = it
            }
        )

        root.findViewById<SwitchMaterial>(R.id.stacc_swnewsletter)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // Setting isChecked from code (the newsletter switch is set that way once data
                    // loads) also fires this listener, so isPressed keeps loaded values from
                    // overwriting swnotify.
                    if (buttonView?.isPressed!!) {
                        swnotify = isChecked
                    }
                }

            })

        try {
            // Hides the form and shows the loading view before the request is sent.
            showProgress(true, root)

            var customerid: String? = null
            // When no id is stored only a toast is shown; the request below is still built and
            // queued.
            if (SupplyApplyPref.GETUSERID() != null) {
                customerid = SupplyApplyPref.GETUSERID()
            } else {
                RootUtil.ABHIToast("Something wrong---- customer id not found")
            }


            val account_request: StringRequest =
                object : StringRequest(
                    Request.Method.POST,
                    Config.END_POINTS + "account",
                    Response.Listener {
                        try {
                            // The body holds the account password, so it is not logged
                            Log.d("account", "account response received")

                            // Throws JSONException if the body is not a JSON object or if
                            // "success" is missing or not a boolean; the catch below reports that
                            // in the label.
                            val accountresponse = JSONObject(it)

                            if (accountresponse.getBoolean("success")) {

                                val gson: Gson =
                                    GsonBuilder()
                                        .serializeNulls()
                                        .create()

                                // Gson maps JSON keys onto Accountmodel fields by name; malformed
                                // JSON raises a JsonParseException subclass, caught below.
                                userdata = gson.fromJson<Accountmodel>(
                                    accountresponse.toString(),
                                    Accountmodel::class.java
                                )

                                // Second check, this time on the success flag as parsed by Gson,
                                // before touching any form field.
                                if (userdata.success) {
                                    root.findViewById<TextInputEditText>(R.id.staccname)
                                        .setText(userdata.accountInfo.name)
                                    root.findViewById<TextInputEditText>(R.id.staccemail)
                                        .setText(userdata.accountInfo.email)
                                    root.findViewById<TextInputEditText>(R.id.staccphone)
                                        .setText(userdata.accountInfo.phone)

                                    // An empty password falls back to the password_value string
                                    // resource.
                                    if (userdata.accountInfo.password.length > 0) {
                                        root.findViewById<TextInputEditText>(R.id.staccpassword)
                                            .setText(userdata.accountInfo.password)
                                    } else {
                                        root.findViewById<TextInputEditText>(R.id.staccpassword)
                                            .setText(root.context.getString(R.string.password_value))
                                    }

                                    val notificationSwitch = root.findViewById<SwitchCompat>(R.id.stacc_swnotifications)
                                    // Setting isChecked from code still triggers any
                                    // checked-change listener; for the newsletter switch its
                                    // isPressed check leaves swnotify unchanged.
                                    notificationSwitch.isChecked = userdata.preferences.notification

                                    val newsletterSwitch = root.findViewById<SwitchMaterial>(R.id.stacc_swnewsletter)
                                    newsletterSwitch.isChecked  = userdata.preferences.newsletter

                                    root.findViewById<TextInputEditText>(R.id.stacclicense)
                                        .setText(userdata.accountInfo.license)

                                    // Address is optional; when it is null the address field keeps
                                    // whatever the layout gave it.
                                    if (userdata.accountInfo.address != null)
                                        root.findViewById<TextInputEditText>(R.id.staccaddress)
                                        .setText(RootUtil.fromHtml(userdata.accountInfo.address.address))
                                }

                                // The message goes into the label, but the label is hidden on the
                                // next line while the form is shown.
                                accountViewModel._text.value = accountresponse.getString("message")
                                root.findViewById<TextView>(R.id.txt_setaccount).visibility = View.GONE
                                root.findViewById<ConstraintLayout>(R.id.setaccountcontainer).visibility = View.VISIBLE

                            } else {
                                // Server answered with success false: the message is shown in the
                                // label and the form is hidden.
                                accountViewModel._text.value = accountresponse.getString("message")
                                root.findViewById<TextView>(R.id.txt_setaccount).visibility = View.VISIBLE
                                root.findViewById<ConstraintLayout>(R.id.setaccountcontainer).visibility = View.GONE
                            }

                            // Reached on both server branches; an exception thrown earlier skips
                            // it and the matching catch calls showProgress itself.
                            showProgress(false, root)

                        } catch (e: JsonParseException) {
                            // Gson mapping failed: the exception text becomes the status message.
                            accountViewModel._text.value = e.localizedMessage
                            root.findViewById<TextView>(R.id.txt_setaccount).visibility = View.VISIBLE
                            root.findViewById<ConstraintLayout>(R.id.setaccountcontainer).visibility = View.GONE
                            showProgress(false, root)
                        } catch (e: JSONException) {
                            accountViewModel._text.value = e.localizedMessage
                            root.findViewById<TextView>(R.id.txt_setaccount).visibility = View.VISIBLE
                            root.findViewById<ConstraintLayout>(R.id.setaccountcontainer).visibility = View.GONE
                            showProgress(false, root)
                        }
                    },
                    Response.ErrorListener {
                        // If the error has no message, null reaches the label and TextView shows
                        // it as empty text.
                        accountViewModel._text.value = it.message

                        root.findViewById<TextView>(R.id.txt_setaccount).visibility = View.VISIBLE
                        root.findViewById<ConstraintLayout>(R.id.setaccountcontainer).visibility = View.GONE
                        showProgress(false, root)
                    }) {
                    // Volley calls this when it builds the form-encoded body, after queueing,
                    // reading customerid from the enclosing scope.
                    override fun getParams(): MutableMap<String, String> {
                        val params =
                            HashMap<String, String>()
                        params["customer_id"] = customerid!!
                        return params
                    }
                }

            // 9000 ms timeout with one retry; the default backoff multiplier of 1 grows the
            // timeout to 9000 + 9000 × 1 = 18000 ms for the retry, so about 27 s can pass before
            // the error listener runs.
            account_request.setRetryPolicy(
                DefaultRetryPolicy(
                    9000, 1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                )
            )

            // Sent through the app-wide request queue held by the SupplyApply singleton; the
            // listeners run later on the main thread.
            SupplyApply.getInstance().addToRequestQueue(account_request)

        } catch (e: Exception) {
            e.localizedMessage
        }

        // Returned at once; the form is filled only when the queued request answers.
        return root
    }

    /**
     * Cross-fades between the form container and the loading view over 200 ms on API 21 and up,
     * and swaps them instantly on older versions.
     */
    private fun showProgress(isloading: Boolean, root: View) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Visibility is set before the fade starts, so the view being hidden goes GONE at once
            // and only the view being shown visibly fades, e.g. isloading true: container GONE
            // with alpha to 0, loader VISIBLE with alpha to 1.
            root.findViewById<ConstraintLayout>(R.id.setaccountcontainer).visibility =
                if (isloading) View.GONE
                else View.VISIBLE
            root.findViewById<ConstraintLayout>(R.id.setaccountcontainer)
                .animate()
                .setDuration(200)
                .alpha((if (isloading) 0 else 1).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    // Sets the final visibility again when the fade ends; setListener replaces any
                    // listener from an earlier call on the same animator.
                    override fun onAnimationEnd(animation: Animator) {
                        root.findViewById<ConstraintLayout>(R.id.setaccountcontainer).visibility =
                            if (isloading) View.GONE
                            else View.VISIBLE
                    }
                })
            root.findViewById<View>(R.id.setaccountloading).visibility =
                if (!isloading) View.GONE
                else View.VISIBLE
            root.findViewById<View>(R.id.setaccountloading)
                .animate()
                .setDuration(200)
                .alpha((if (isloading) 1 else 0).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        root.findViewById<View>(R.id.setaccountloading).visibility =
                            if (isloading) View.VISIBLE
                            else View.GONE
                    }
                })
        } else {
            // Before Lollipop there is no fade, only the visibility swap.
            root.findViewById<View>(R.id.setaccountloading).visibility =
                if (isloading) View.VISIBLE
                else View.GONE
            root.findViewById<ConstraintLayout>(R.id.setaccountcontainer).visibility =
                if (isloading) View.GONE
                else View.VISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.account_menu, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Runs each time the menu is about to be shown, so both items stay hidden after every
     * invalidation; the safe calls skip items the inflated menu lacks.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.findItem(R.id.nav_search)?.isVisible = false
        menu.findItem(R.id.account_confirm)?.isVisible = false
        super.onPrepareOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // Only shows a toast; no request is sent and swnotify is not read here.
            R.id.account_confirm -> {
                RootUtil.ABHIToast("Selected Preferences updated...")
            }
        }

        // Returns the superclass result even for the confirm item, so this method never reports
        // the selection as consumed itself.
        return super.onOptionsItemSelected(item)

    }


}
