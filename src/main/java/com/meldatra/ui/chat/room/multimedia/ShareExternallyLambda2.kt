package com.meldatra.ui.chat.room.multimedia

import com.meldatra.core.database.entity.ChatMessageEntity

/**
 * Same check as ShareExternallyLambda1: true while the fragment still treats actionId as current
 * for the captured message.
 */
internal class ShareExternallyLambda2(
    private val fragment: MultimediaFileDetailFragment,
    private val entity: ChatMessageEntity,
    private val actionId: Long
) : () -> Boolean {
    override fun invoke(): Boolean = fragment.actionCurrent(entity, actionId)
}
