/*
 * Handles a tap on one settings row by matching the row model's id to a navigation action that
 * leads out of the settings destination. Ids "1" to "6" each open a different destination. Every
 * bundle carries the model id under the key "userName". Any other id does nothing.
 */
package com.dravitec.supplyapply.ui.setting

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import com.dravitec.supplyapply.R
import com.dravitec.supplyapply.model.SettingModel

class SettingItemClickListener(val model: SettingModel) : View.OnClickListener {

    override fun onClick(v: View?) {

        var bundle: Bundle

        // v must be non-null and sit inside a NavHost, or findNavController throws. Each action
        // must start from the current destination.
        when (model.id) {

            "1" -> {
                bundle = bundleOf("userName" to model.id)
                v!!.findNavController().navigate(R.id.action_nav_setting_to_nav_account,bundle)
            }

            "2" -> {
                bundle = bundleOf("userName" to model.id)
                v!!.findNavController().navigate(R.id.action_nav_setting_to_nav_order,bundle)
            }

            "3" -> {
                bundle = bundleOf("userName" to model.id)
                v!!.findNavController().navigate(R.id.action_nav_setting_to_nav_livechat,bundle)
            }

                "4" -> {
                bundle = bundleOf("userName" to model.id)
                v!!.findNavController().navigate(R.id.action_nav_setting_to_nav_wishlist,bundle)
            }

            "5" -> {
                bundle = bundleOf("userName" to model.id)
                v!!.findNavController().navigate(R.id.action_nav_setting_to_nav_about,bundle)
            }
            "6" -> {
                bundle = bundleOf("userName" to model.id)
                v!!.findNavController().navigate(R.id.action_nav_setting_to_nav_faqs,bundle)
            }

        }

    }
}
