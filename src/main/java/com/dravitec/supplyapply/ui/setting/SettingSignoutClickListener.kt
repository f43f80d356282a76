/*
 * Forwards a click on the sign-out control to the settings fragment's SIGNOUTBackend.
 */
package com.dravitec.supplyapply.ui.setting

import android.view.View

class SettingSignoutClickListener(private val fragment: SettingFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.SIGNOUTBackend()
    }
}
