/*
 * Builds an entity transform that writes a draft and its checked mention JSON into a session row.
 * It applies only to the given owner, and only while the captured generation is still current.
 */
package com.meldatra.openim.repository

import com.meldatra.core.database.entity.MessageSessionEntity

internal class SaveDraftEntityUpdate(
    private val ownerId: String,
    private val repository: IMConversationRepository,
    private val generation: Long,
    private val draft: String?,
    private val mentionJson: String?,
) : (MessageSessionEntity) -> MessageSessionEntity {
    override fun invoke(entity: MessageSessionEntity): MessageSessionEntity =
        if (entity.ownerId == ownerId && repository.isCurrentSession(ownerId, generation)) {
            entity.copy(
                draftText = draft,
                draftTagName = repository.validMentionJson(draft, mentionJson),
            )
        } else {
            entity
        }
}
