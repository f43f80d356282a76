/*
 * Gson models of the account answer. Accountmodel wraps the success flag, an AccountInfo with the
 * customer's details and its nested AccountAddress, and AccountPreferences with two switches. Each
 * @SerializedName gives the JSON key the field is read from, and @Expose marks the field for a
 * Gson built to honour that annotation.
 */
package com.dravitec.supplyapply.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The account screen's answer: the customer's details and preferences.
 */
data class Accountmodel(
    @Expose
    @SerializedName("success")
    val success: Boolean,

    @Expose
    @SerializedName("account_info")
    val accountInfo: AccountInfo,

    @Expose
    @SerializedName("preferences")
    val preferences: AccountPreferences
)

data class AccountInfo(
    @Expose
    @SerializedName("name")
    val name: String,

    @Expose
    @SerializedName("email")
    val email: String,

    @Expose
    @SerializedName("phone")
    val phone: String,

    @Expose
    @SerializedName("password")
    val password: String,

    @Expose
    @SerializedName("license")
    val license: String,

    @Expose
    @SerializedName("address")
    val address: AccountAddress
)

/**
 * The address comes wrapped in an object of its own under the key "address".
 */
data class AccountAddress(
    @Expose
    @SerializedName("address")
    val address: String
)

data class AccountPreferences(
    @Expose
    @SerializedName("notification")
    val notification: Boolean,

    @Expose
    @SerializedName("newsletter")
    val newsletter: Boolean
)
