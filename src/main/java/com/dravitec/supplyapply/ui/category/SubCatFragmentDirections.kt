/*
 * Builds the navigation action from the subcategory screen to the category product screen, putting
 * two required strings and three defaulted strings into a Bundle for the Navigation component.
 */
package com.dravitec.supplyapply.ui.category

import android.os.Bundle

import androidx.navigation.NavDirections

import com.dravitec.supplyapply.R

/**
 * The private constructor blocks instances, so the companion factory is the only entry point.
 */
class SubCatFragmentDirections private constructor() {
    private data class ActionNavSubcatToNavCatproduct(
        val subcatsubid: String,
        val subcatsubname: String,
        val finalcatid: String = "0",
        val finalcatname: String = "\"\"",
        val filtercall: String = "1"
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_nav_subcat_to_nav_catproduct

        /**
         * Each property is stored as a String under a key equal to its own name, including
         * defaults the caller left unchanged.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("subcatsubid", this.subcatsubid)
            result.putString("subcatsubname", this.subcatsubname)
            result.putString("finalcatid", this.finalcatid)
            result.putString("finalcatname", this.finalcatname)
            result.putString("filtercall", this.filtercall)
            return result
        }
    }

    companion object {
        /**
         * Callers only see NavDirections; the default for finalcatname is a two-character string
         * of quote marks, not an empty string.
         */
        fun actionNavSubcatToNavCatproduct(
            subcatsubid: String,
            subcatsubname: String,
            finalcatid: String = "0",
            finalcatname: String = "\"\"",
            filtercall: String = "1"
        ): NavDirections =
            ActionNavSubcatToNavCatproduct(subcatsubid, subcatsubname, finalcatid, finalcatname, filtercall)
    }
}
