package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.ChatMessageEntity

/**
 * Complete result of applying read/delete/revoke signals to one visible-window list.
 */
internal data class RoomReadbackMerge(
    val messages: List<ChatMessageEntity>,
    val removed: Set<String>,
    val revoked: Set<String>,
    val changed: Boolean,
)
