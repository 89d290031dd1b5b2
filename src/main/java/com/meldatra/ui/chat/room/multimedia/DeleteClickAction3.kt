/*
 * Behaves the same as DeleteClickAction1: invoking it suspends while the fragment's
 * deleteMessagesLocalOnly handles the captured message.
 */
package com.meldatra.ui.chat.room.multimedia

import com.meldatra.core.database.entity.ChatMessageEntity

internal class DeleteClickAction3(
    private val fragment: MultimediaFileDetailFragment,
    private val entity: ChatMessageEntity
) {
    suspend operator fun invoke() {
        fragment.deleteMessagesLocalOnly(entity)
    }
}
