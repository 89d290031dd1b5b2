/*
 * Holds editable quick reply item fields; id, categoryId and attachment may be null.
 */
package com.meldatra.core.repository.contract

data class QuickReplyItemDraft(
    val id: String?,
    val name: String,
    val categoryId: String?,
    val type: QuickReplyType,
    val text: String,
    val attachment: QuickReplyAttachmentDraft?
)
