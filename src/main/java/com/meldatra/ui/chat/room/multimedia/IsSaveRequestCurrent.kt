/*
 * Predicate telling whether a save request may still proceed. It is true only while the job is
 * active and the fragment still reports actionId as current for the message.
 */
package com.meldatra.ui.chat.room.multimedia

import com.meldatra.core.database.entity.ChatMessageEntity
import kotlinx.coroutines.CompletableJob

internal class IsSaveRequestCurrent(
    private val job: CompletableJob,
    private val fragment: MultimediaFileDetailFragment,
    private val entity: ChatMessageEntity,
    private val actionId: Long
) : () -> Boolean {
    override fun invoke(): Boolean = job.isActive && fragment.actionCurrent(entity, actionId)
}
