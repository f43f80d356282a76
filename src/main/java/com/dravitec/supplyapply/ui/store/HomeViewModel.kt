/*
 * Loads the Store's category list once, when the ViewModel is created, and publishes it as
 * LiveData. A POST to END_POINTS + "category" goes through the app's request queue, and when
 * success is "true" the data array becomes StoreModel items through Gson. A false success,
 * malformed JSON and a network error each set a message in text and an empty list in
 * allCategories.
 */
package com.dravitec.supplyapply.ui.store

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dravitec.supplyapply.SupplyApply
import com.dravitec.supplyapply.model.StoreModel
import com.dravitec.supplyapply.networking.Config
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

/**
 * The Store's categories, loaded once from the server's `category` route. Failures go to [text]
 * and leave an empty list, so the Store still hides its spinner.
 */
class HomeViewModel : ViewModel() {

    /**
     * Written only on failures; the Store observes it to show the message.
     */
    private val _text = MutableLiveData<String>()
    val text: LiveData<String> = _text

    private val _allCategories = MutableLiveData<List<StoreModel>>()
    val allCategories: LiveData<List<StoreModel>> = _allCategories

    /**
     * Runs on creation; the ViewModel outlives configuration changes, so a rotation does not load
     * again.
     */
    init {
        loadCategories()
    }

    private fun loadCategories() {
        val request = StringRequest(Request.Method.POST, Config.END_POINTS + "category",
            Response.Listener<String> { response ->
                try {
                    val resp = JSONObject(response)
                    // A missing success or data key throws JSONException, which is handled below.
                    if (resp.getString("success") == "true") {
                        // The TypeToken keeps the generic type, so Gson builds StoreModel objects
                        // rather than maps.
                        val type = object : TypeToken<MutableList<StoreModel>>() {}.type
                        _allCategories.value = Gson().fromJson<MutableList<StoreModel>>(resp.getJSONArray("data").toString(), type)
                    } else {
                        _text.value = resp.getString("message")
                        _allCategories.value = mutableListOf()
                    }
                } catch (e: JSONException) {
                    _text.value = e.localizedMessage
                    _allCategories.value = mutableListOf()
                }
            },
            Response.ErrorListener { error ->
                error.printStackTrace()
                // Volley errors such as timeouts can carry no message, so a fixed text is used
                // then.
                _text.value = error.message ?: "Something is not right! please try after some time."
                _allCategories.value = mutableListOf()
            })
        // Each attempt waits 9000 ms, with Volley's default of one retry and a backoff multiplier
        // of 1, so the retry waits 9000 + 9000 × 1 = 18000 ms.
        request.retryPolicy = DefaultRetryPolicy(9000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        SupplyApply.getInstance().addToRequestQueue(request)
    }
}
