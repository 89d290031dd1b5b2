/*
 * A quick reply always has an id, a type and text, while its name, category id and attachment may
 * each be null.
 */
package com.meldatra.core.repository.contract

data class QuickReplyItem(
    val id: String,
    val name: String?,
    val categoryId: String?,
    val type: QuickReplyType,
    val text: String,
    val attachment: QuickReplyAttachment?
)
