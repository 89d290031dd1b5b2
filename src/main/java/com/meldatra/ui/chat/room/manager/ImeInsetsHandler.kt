/*
 * Pads a root view for the system bars and reports the keyboard height from each insets dispatch.
 * attach() registers the listener, and detach() removes it and restores the padding.
 */
package com.meldatra.ui.chat.room.manager

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class ImeInsetsHandler(
    private val rootView: View,
    private val onImeHeightChanged: (Int) -> Unit
) {
    /**
     * The padding is captured on the first dispatch only, so later dispatches add insets to the
     * original values instead of piling up.
     */
    private var insetsCaptured = false
    private var paddingLeft = 0
    private var paddingTop = 0
    private var paddingRight = 0
    private var paddingBottom = 0

    fun attach() {
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, windowInsets ->
            if (!insetsCaptured) {
                paddingLeft = view.paddingLeft
                paddingTop = view.paddingTop
                paddingRight = view.paddingRight
                paddingBottom = view.paddingBottom
                insetsCaptured = true
            }
            val systemBarsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            val imeHeight = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            // Example: nav bar 48 px with the keyboard 800 px high gives extra bottom padding 0.
            // With the keyboard hidden it gives 48. The top always gets the status bar inset.
            val navBottom = if (imeHeight > 0) 0 else systemBarsInsets.bottom
            view.setPadding(
                paddingLeft,
                paddingTop + systemBarsInsets.top,
                paddingRight,
                paddingBottom + navBottom
            )
            // Called after the padding is applied, with the raw IME bottom inset (0 when hidden).
            onImeHeightChanged(imeHeight)
            // The insets are returned unconsumed, so child views still receive them.
            windowInsets
        }
    }

    fun detach() {
        ViewCompat.setOnApplyWindowInsetsListener(rootView, null)
        restorePadding()
        // Resetting the flag lets a later attach() capture the padding again.
        insetsCaptured = false
    }

    private fun restorePadding() {
        // Does nothing if no dispatch arrived since attach(), because the padding was never
        // captured or changed.
        if (insetsCaptured) {
            rootView.setPadding(
                paddingLeft,
                paddingTop,
                paddingRight,
                paddingBottom
            )
        }
    }
}
