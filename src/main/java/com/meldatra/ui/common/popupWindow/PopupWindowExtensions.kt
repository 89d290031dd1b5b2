package com.meldatra.ui.common.popupWindow

import android.view.View
import android.widget.PopupWindow

/**
 * Shows the popup below [anchor] once the anchor's pending layout has run.
 */
fun PopupWindow.showAnchored(anchor: View, xOff: Int = 0, yOff: Int = 0) {
    anchor.post { showAsDropDown(anchor, xOff, yOff) }
}
