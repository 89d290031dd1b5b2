/*
 * Hides or shows the soft keyboard for an activity's window through the IME insets controller, and
 * clears this view's focus before hiding.
 */
package com.meldatra.ui.utils.extension

import android.app.Activity
import android.view.View
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

fun View.hideKeyboard(
    activity: Activity
) {
    clearFocus()
    WindowInsetsControllerCompat(activity.window, this).hide(WindowInsetsCompat.Type.ime())
}

fun View.showKeyboard(
    activity: Activity
) {
    WindowInsetsControllerCompat(activity.window, this).show(WindowInsetsCompat.Type.ime())
}
