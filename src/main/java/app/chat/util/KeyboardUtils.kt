package app.chat.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Unified keyboard management utilities
 */

/**
 * Hide keyboard from this view's window
 */
fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    imm?.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Hide keyboard and clear focus from this view
 */
fun View.clearFocusAndHideKeyboard() {
    hideKeyboard()
    clearFocus()
}

/**
 * Show keyboard for EditText after a delay, with focus and the cursor at the end
 */
fun EditText.showKeyboardWithCursorAtEnd(delayMs: Long = 50) {
    // The delay lets the view settle before focus is requested. showSoftInput acts on the focused
    // view, so focus comes first.
    postDelayed({
        requestFocus()
        // The cursor moves to the end so typing appends to the existing text.
        text?.let { setSelection(it.length) }
        val imm =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // SHOW_IMPLICIT is a non-forced request, and the system may still decline it.
        imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }, delayMs)
}
