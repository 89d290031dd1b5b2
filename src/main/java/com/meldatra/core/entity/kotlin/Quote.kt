package com.meldatra.core.entity.kotlin

/**
 * The message a reply quotes, as shown above the input box: the source message's id, chat,
 * sender, content and content type name, time, status, burn duration, mentions and seq.
 */
data class Quote(
    val id: Long,
    val channelId: Long,
    val senderId: Long,
    val sender: String?,
    val avatar: String?,
    val senderType: Int,
    val content: String,
    val contentType: String,
    val fileName: String,
    val createdTimestamp: Long,
    val status: Int,
    val burnDuration: Int,
    val updatedTimestamp: Long,
    val mentionGson: String,
    val attachment: String?,
    val extra: String?,
    val seq: Int,
)
