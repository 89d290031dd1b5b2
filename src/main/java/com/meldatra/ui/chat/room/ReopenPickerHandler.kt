/*
 * Opens the quick-reply picker when saved state sets the reopen flag to true. The flag is removed
 * first so it does not fire again; false or null do nothing.
 */
package com.meldatra.ui.chat.room

import androidx.lifecycle.SavedStateHandle

internal class ReopenPickerHandler(
    private val handle: SavedStateHandle,
    private val fragment: BaseChatFragment
) : (Boolean?) -> Unit {

    override fun invoke(reopen: Boolean?) {
        if (reopen == true) {
            handle.remove<Boolean>("quick_reply_reopen_picker")
            fragment.openQuickReplyPicker()
        }
    }
}
