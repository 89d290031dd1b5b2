package com.meldatra.ui.chat.room.multimedia

import com.meldatra.core.database.entity.ChatMessageEntity

/**
 * Same check as ShareExternallyLambda1: it delegates to actionCurrent with the captured message
 * and actionId and keeps no state.
 */
internal class ShareExternallyLambda3(
    private val fragment: MultimediaFileDetailFragment,
    private val entity: ChatMessageEntity,
    private val actionId: Long
) : () -> Boolean {
    override fun invoke(): Boolean = fragment.actionCurrent(entity, actionId)
}
