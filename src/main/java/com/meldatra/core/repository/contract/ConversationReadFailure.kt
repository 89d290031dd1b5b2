/*
 * Pairs a conversation ID with the optional unreadError and markerError raised while reading it.
 */
package com.meldatra.core.repository.contract

import com.meldatra.ui.base.UiError

data class ConversationReadFailure(
    val conversationID: String,
    val unreadError: UiError? = null,
    val markerError: UiError? = null,
)
