package com.meldatra.ui.chat.room

import com.meldatra.core.database.entity.ChatMessageEntity

import app.chat.util.withRevokeNotice

internal fun mergeReadback(
    current: List<ChatMessageEntity>,
    readIds: Set<String>,
    states: Map<String, ChatMessageEntity>,
    isDeleted: (String) -> Boolean,
    isLocalSend: (String) -> Boolean,
    toRead: (ChatMessageEntity, ChatMessageEntity) -> ChatMessageEntity,
): RoomReadbackMerge {
    // Only messages whose ids are in readIds are touched; deleted ones are dropped,
    // the rest are merged with their stored state.
    val removed = hashSetOf<String>()
    val revoked = hashSetOf<String>()
    val messages = mutableListOf<ChatMessageEntity>()
    var changed = false
    // Messages keep their order. An empty list yields an empty result with changed false.
    for (message in current) {
        var output: ChatMessageEntity? = message
        val id = message.clientMsgID
        val read = id in readIds
        // Deletion is checked before the stored state, so a deleted id is dropped whatever its
        // state says.
        if (read && isDeleted(id)) {
            removed += id
            output = null
            changed = true
        }
        if (output != null && read) {
            val state = states[id]
            if (state != null) {
                when {
                    // Stored status 4 or above drops the message.
                    state.status >= 4 -> {
                        removed += id
                        output = null
                        changed = true
                    }

                    // Revoked on the server (content type 2101): replace with a revoke notice.
                    message.contentType != 2101 &&
                            state.contentType == 2101 -> {
                        revoked += id
                        output =
                            output.withRevokeNotice(null, null).copy(notificationContent = state.notificationContent?.takeIf { it.isNotBlank() } ?: "revoke_ntf")
                        changed = true
                    }

                    // Read state is not merged into local sends or already revoked messages.
                    message.contentType != 2101 && !isLocalSend(id) -> {
                        val withBitmap =
                            if (
                            // Stored row is read while the current one is not.
                                (state.isRead && !message.isRead) ||
                                // Read-and-delete message with a new read stamp.
                                (message.readDelete == 1 && state.readStamp > 0L && state.readStamp != message.readStamp)
                            ) {
                                toRead(output, state)
                            } else {
                                output
                            }
                        // Compared with the input message, so changed is set only when toRead
                        // returns a different entity.
                        if (withBitmap != message) changed = true
                        output = withBitmap
                    }
                }
            }
        }
        // A null output means the message was dropped and is left out of the result.
        output?.let(messages::add)
    }
    return RoomReadbackMerge(
        messages = messages,
        removed = removed,
        revoked = revoked,
        changed = changed,
    )
}

internal fun filterDeleted(
    current: List<ChatMessageEntity>,
    isDeleted: (String) -> Boolean,
): RoomReadbackMerge {
    val removed = hashSetOf<String>()
    val messages =
        current.filter {
            // Unlike mergeReadback, every message is checked, not only those in readIds. Blank ids
            // are never removed, and revoked stays empty.
            val remove = it.clientMsgID.isNotBlank() && isDeleted(it.clientMsgID)
            if (remove) removed += it.clientMsgID
            !remove
        }
    return RoomReadbackMerge(messages, removed, emptySet(), removed.isNotEmpty())
}
