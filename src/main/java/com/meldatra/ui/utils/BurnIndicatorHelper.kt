package com.meldatra.ui.utils

import android.app.Activity
import android.view.WindowManager

/**
 * Burn-after-reading on screen: while it is on, the window is secure (no screenshots or recents
 * preview).
 */
object BurnIndicatorHelper {
    fun enableSecure(activity: Activity?) {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    fun disableSecure(activity: Activity?) {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    fun showIndicator(activity: Activity?) = enableSecure(activity)

    fun hideIndicator(activity: Activity?) = disableSecure(activity)

    /** Leaving the chat drops the secure flag. */
    fun release(activity: Activity?) = disableSecure(activity)
}
