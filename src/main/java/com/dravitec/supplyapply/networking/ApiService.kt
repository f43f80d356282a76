package com.dravitec.supplyapply.networking

import com.dravitec.supplyapply.model.LicenseModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

/**
 * The shop API's Retrofit calls. The URL is Config.END_POINTS + route, read at call time.
 */
interface ApiService {

    @Multipart
    @POST
    fun uploadLicense(
        @Part("customer_id") customerId: RequestBody,
        @Part("device_token") deviceToken: RequestBody,
        @Part("license_format") licenseFormat: RequestBody,
        @Part file: MultipartBody.Part,
        @Url url: String = Config.END_POINTS + "customer/license"
    ): Call<LicenseModel>
}
