package com.dravitec.supplyapply.networking

import android.os.Handler
import android.os.Looper
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit on the server of Config.END_POINTS; rebuilt when END_POINTS names another server.
 */
class RetrofitClient private constructor(val baseUrl: String) {

    val api: ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        // answers on the main thread (Retrofit picks it itself only on a Dalvik VM)
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
        .create(ApiService::class.java)

    companion object {
        private var instance: RetrofitClient? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): RetrofitClient {
            // scheme://host:port/ of END_POINTS (which itself ends in a query, so it can't be the base)
            val base = Config.END_POINTS.toHttpUrl().resolve("/").toString()
            return instance?.takeIf { it.baseUrl == base } ?: RetrofitClient(base).also { instance = it }
        }
    }
}
