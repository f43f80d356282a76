package com.dravitec.supplyapply.model

/**
 * One row of the settings list.
 */
data class SettingModel(val id: String, val title: String, val icon: Int)
