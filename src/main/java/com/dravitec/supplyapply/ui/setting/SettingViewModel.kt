/*
 * An empty ViewModel for the settings screen, holding no state.
 */
package com.dravitec.supplyapply.ui.setting

import androidx.lifecycle.ViewModel

class SettingViewModel : ViewModel()
