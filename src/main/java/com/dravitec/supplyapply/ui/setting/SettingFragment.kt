/*
 * Builds the settings screen: a fixed list of menu rows shown through a SettingAdapter, a sign-out
 * button and a dark-mode switch, and sends the sign-out call to the server. The sign-out button's
 * listener is given this fragment, and SIGNOUTBackend posts a Volley request through the app's
 * shared queue. When the server answers with a "true" success value, stored preferences are
 * cleared and the app restarts at LoginActivity; otherwise only the server's message is shown. The
 * hosting activity must implement DynamicToolbar, because the cast when the view is built throws
 * otherwise.
 */
package com.dravitec.supplyapply.ui.setting

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.dravitec.supplyapply.DynamicToolbar
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.SettingModel
import com.dravitec.supplyapply.networking.Config
import com.dravitec.supplyapply.stuff.RootUtil
import com.dravitec.supplyapply.stuff.SupplyApplyPref
import com.dravitec.supplyapply.ui.auth.LoginActivity
import kotlinx.android.synthetic.main.setting_fragment.view.*
import org.json.JSONException
import org.json.JSONObject

class SettingFragment : Fragment() {

    companion object {
        const val TAG = "Setting"

        fun newInstance() = SettingFragment()
    }

    private lateinit var viewModel: SettingViewModel
    private lateinit var viewAdapter: SettingAdapter
    /**
     * Held only in memory, so each new instance of the fragment starts at false whatever the
     * switch showed before.
     */
    private var SPDarkMode:Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.setting_fragment, container, false)
        viewModel = ViewModelProvider(this).get(SettingViewModel::class.java)
        viewAdapter = SettingAdapter()

        val recyclerView = root.findViewById<RecyclerView>(R.id.setting_recycler)
        // The list's own size does not change with its contents, so the RecyclerView can skip a
        // full relayout when items change.
        recyclerView.setHasFixedSize(true)

        viewAdapter = SettingAdapter()

        recyclerView.adapter = viewAdapter

        // createList calls getString, which needs the fragment to be attached; that holds here in
        // onCreateView.
        viewAdapter.submitList(createList())

        root.settingSignout.setOnClickListener(SettingSignoutClickListener(this))



        // isPressed is true only for a user touch, so calling setChecked from code, which also
        // fires this listener, shows no toast and leaves SPDarkMode unchanged.
        root.setting_darkmode.setOnCheckedChangeListener { buttonView, isChecked ->
            if(buttonView?.isPressed!!){
                SPDarkMode = isChecked

                if(SPDarkMode){
                    RootUtil.ABHIToast("Enable _ Work Under Development...")
                }
                else{
                    RootUtil.ABHIToast("Disable _ Work Under Development...")
                }

            }


        }

        (activity as DynamicToolbar).updateStatusBarColor("", true)

        return root
    }


    /**
     * Returns the rows in display order. Ids "1", "2", "4", "5" and "6" match the cases that
     * SettingItemClickListener routes to screens.
     */
    fun createList(): List<SettingModel> {
        val items = ArrayList<SettingModel>()

        items.add(SettingModel("1", getString(R.string.menu_account), R.drawable.ic_full_name))
        items.add(SettingModel("2", getString(R.string.menu_orders), R.drawable.ic_your_orders))
        items.add(
            SettingModel(
                "4",
                getString(R.string.menu_wishlist),
                R.drawable.ic_wishlist_empty
            )
        )
        items.add(SettingModel("5", getString(R.string.menu_aboutus), R.drawable.ic_about_us))
        items.add(SettingModel("6", getString(R.string.menu_faq), R.drawable.ic_faqs))

        return items
    }


    /*  This function using for SignOUT User .  */
    internal fun SIGNOUTBackend(){

        // Without a stored FCM token no request is sent and only a toast is shown.
        if (SupplyApplyPref.GETFCMTOKEN() != null){

            val devicetoken: String = SupplyApplyPref.GETFCMTOKEN()!!
            // The answer may come after this screen was left, so it opens Login from the activity
            // that asked.
            val homeActivity = requireActivity()

            val signoutrequest = object : SignoutRequest(this, devicetoken,Request.Method.POST, Config.END_POINTS + "customer/logout",
                Response.Listener<String> { response ->
                    Log.d(TAG, "logout response: $response")
                    try {
                        // JSONObject throws JSONException if the body is not a JSON object or lacks
                        // "success" or "message"; that counts as a failed sign-out.
                        val responseobj = JSONObject(response)
                        // org.json getString returns the text form of any value, so a JSON boolean
                        // true and the string "true" both match below.
                        val status = responseobj.getString("success")

                        if (status == "true") {
                            RootUtil.ABHIToast(responseobj.getString("message"))
                            // Stored preferences are wiped before the login screen opens.
                            SupplyApplyPref.SHAREDPREF_Clear()
                            val loginIntent = Intent(homeActivity, LoginActivity::class.java)
                            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                            // LoginActivity in the task instead of stacking a new one on top.
                            loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            homeActivity.startActivity(loginIntent)
                            // Finishing the asking activity keeps Back from returning to the
                            // signed-in screens.
                            homeActivity.supportFinishAfterTransition()
                        }

                        else{
                            RootUtil.ABHIToast(responseobj.getString("message"))
                        }
                    } catch (e: JSONException) {
                        // A body that cannot be parsed goes to the same error listener as network
                        // failures, wrapped as a Volley ParseError.
                        SignoutErrorListener.onErrorResponse(ParseError(e))
                    }

                }, SignoutErrorListener) {
            }
            // The first attempt times out after 9000 ms and there is one retry. Volley adds
            // timeout × multiplier, so the retry waits 9000 + 9000 × 1 = 18000 ms.
            signoutrequest.retryPolicy = DefaultRetryPolicy(
                9000, 1,
                1f
            )

            // The tag lets requests from this screen be matched later, for example by Volley's
            // cancelAll(TAG).
            signoutrequest.tag = TAG
            SupplyApply.instance.addToRequestQueue(signoutrequest)

        }
        else{
            RootUtil.ABHIToast("Device token found null! Please try again..")
        }

    }

}
