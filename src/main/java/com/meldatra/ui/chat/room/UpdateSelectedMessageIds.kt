/*
 * Pushes the selected message IDs into the chat adapter's selection.
 */
package com.meldatra.ui.chat.room

private fun updateSelectedMessageIds(chatFragment: BaseChatFragment, ids: List<String>) {
    chatFragment.chatAdapter.updateSelectedIds(ids)
}
