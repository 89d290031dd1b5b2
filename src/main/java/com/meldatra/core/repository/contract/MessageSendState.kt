/*
 * Four exclusive outcomes: Found pairs a stored message entity with an untyped native object, and
 * three payload-free objects cover the other cases.
 */
package com.meldatra.core.repository.contract

import com.meldatra.core.database.entity.ChatMessageEntity

sealed interface MessageSendState {
    data class Found(
        val message: ChatMessageEntity,
        val nativeMessage: Any
    ) : MessageSendState

    data object Missing : MessageSendState

    data object QueryFailed : MessageSendState

    data object SessionUnavailable : MessageSendState
}
