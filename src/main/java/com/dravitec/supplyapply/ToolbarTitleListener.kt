package com.dravitec.supplyapply

/**
 * Lets a screen set the title shown in Home's toolbar.
 */
interface ToolbarTitleListener {
    fun updateTitle(title: String)
}
