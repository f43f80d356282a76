package com.dravitec.supplyapply

/**
 * Lets a screen colour the status bar and toolbar, and hide or show the bottom bar.
 */
interface DynamicToolbar {
    fun updateStatusBarColor(abhi: String, type: Boolean)

    fun hideBottomNavigationView(status: Boolean)
}
