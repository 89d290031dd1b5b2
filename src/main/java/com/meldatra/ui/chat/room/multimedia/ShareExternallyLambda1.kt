package com.meldatra.ui.chat.room.multimedia

import com.meldatra.core.database.entity.ChatMessageEntity

/**
 * Predicate that asks the fragment whether actionId is still the current action for the captured
 * message, without checking any job state.
 */
internal class ShareExternallyLambda1(
    private val fragment: MultimediaFileDetailFragment,
    private val entity: ChatMessageEntity,
    private val actionId: Long
) : () -> Boolean {
    override fun invoke(): Boolean = fragment.actionCurrent(entity, actionId)
}
