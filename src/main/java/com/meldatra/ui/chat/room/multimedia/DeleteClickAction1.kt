/*
 * Suspendable callback that passes its captured message to the fragment's deleteMessagesLocalOnly
 * when invoked, keeping no other state.
 */
package com.meldatra.ui.chat.room.multimedia

import com.meldatra.core.database.entity.ChatMessageEntity

internal class DeleteClickAction1(
    private val fragment: MultimediaFileDetailFragment,
    private val entity: ChatMessageEntity
) {
    suspend operator fun invoke() {
        fragment.deleteMessagesLocalOnly(entity)
    }
}
