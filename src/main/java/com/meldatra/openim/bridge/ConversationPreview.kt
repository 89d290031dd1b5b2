/*
 * Carries the four latest-message preview fields of a conversation row: from() reads them off a
 * MessageSessionEntity, and applyTo() writes them into a copy of one.
 */
package com.meldatra.openim.bridge

import com.meldatra.core.database.entity.MessageSessionEntity

internal data class ConversationPreview(
    val text: String?,
    val type: Int?,
    val sender: String?,
    val senderID: String? = null,
) {
    fun applyTo(row: MessageSessionEntity): MessageSessionEntity = row.copy(
        latestMsgPreview = text,
        latestMsgContentType = type,
        latestMsgSenderNickname = sender,
        latestMsgSendID = senderID,
    )

    companion object {
        // Applying it clears all four preview fields.
        val EMPTY = ConversationPreview(null, null, null, null)

        fun from(row: MessageSessionEntity) = ConversationPreview(
            row.latestMsgPreview, row.latestMsgContentType, row.latestMsgSenderNickname, row.latestMsgSendID,
        )
    }
}
