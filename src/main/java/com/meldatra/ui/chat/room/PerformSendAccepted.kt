package com.meldatra.ui.chat.room

import com.meldatra.sdk.databinding.FragmentBaseChatBinding

/**
 * Runs the `current` check of performSendMessage with the values it captured.
 */
fun BaseChatFragment.performSendAccepted(
    requestGeneration: Long,
    sessionGeneration: Long,
    binding: FragmentBaseChatBinding,
    text: String,
): Boolean = performSendMessageCurrent(
    requestGeneration,
    this,
    sessionGeneration,
    binding,
    text,
)
