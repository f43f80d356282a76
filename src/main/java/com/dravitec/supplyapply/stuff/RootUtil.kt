/*
 * Small helpers: fromHtml turns possibly null HTML into styled text, and ABHIToast shows a short
 * toast through the application context.
 */
package com.dravitec.supplyapply.stuff

import android.text.Html
import android.text.Spanned
import android.widget.Toast
import com.dravitec.supplyapply.SupplyApply

object RootUtil {

    fun fromHtml(html: String?): Spanned =
        Html.fromHtml(html ?: "", Html.FROM_HTML_MODE_LEGACY)

    fun ABHIToast(message: String?) {
        Toast.makeText(SupplyApply.getInstance(), message, Toast.LENGTH_SHORT).show()
    }
}
