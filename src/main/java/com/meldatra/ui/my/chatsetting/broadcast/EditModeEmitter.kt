/*
 * Passes an edit mode change straight to the fragment's handler.
 */
package com.meldatra.ui.my.chatsetting.broadcast

internal fun BroadcastAssistantFragment.emitEditMode(isEdit: Boolean) {
    handleEditModeChanged(isEdit)
}
