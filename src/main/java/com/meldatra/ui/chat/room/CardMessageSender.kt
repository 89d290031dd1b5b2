/*
 * Sends a contact card when a JSON payload arrives through saved state. It reads the card's
 * nickname, face URL and virtual ID from the same handle, then removes the card keys and turns on
 * auto-scroll.
 */
package com.meldatra.ui.chat.room

import androidx.lifecycle.SavedStateHandle

internal class CardMessageSender(
    private val handle: SavedStateHandle,
    private val fragment: BaseChatFragment
) : (String?) -> Unit {

    override fun invoke(payload: String?) {
        // A null or empty payload returns early and leaves the saved keys in place. A missing
        // nickname, face URL or virtual ID is sent as an empty string.
        val json = payload ?: return
        if (json.isEmpty()) return

        val nickname = handle.get<String>("CARD_NICKNAME") ?: ""
        val faceUrl = handle.get<String>("CARD_FACE_URL") ?: ""
        val virtualId = handle.get<String>("CARD_VIRTUAL_ID") ?: ""

        fragment.viewModel.sendCardMessage(json, nickname, faceUrl, virtualId)

        // Clean up saved state
        handle.remove<String>("CARD_USER_ID")
        handle.remove<String>("CARD_NICKNAME")
        handle.remove<String>("CARD_FACE_URL")
        handle.remove<String>("CARD_VIRTUAL_ID")

        // Auto scroll
        fragment.messageListController?.setAutoScroll(true)
    }
}
