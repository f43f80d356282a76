/*
 * Reports whether the active network is connected, asking the application's ConnectivityManager.
 * Having no active network counts as offline.
 */
package com.dravitec.supplyapply.stuff

import android.content.Context
import android.net.ConnectivityManager
import com.dravitec.supplyapply.SupplyApply

object ConnectionAbhikr {

    fun isConnectingToInternet(): Boolean {
        val manager = SupplyApply.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
