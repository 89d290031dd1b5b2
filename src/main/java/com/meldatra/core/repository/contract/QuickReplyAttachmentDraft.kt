/*
 * This has the same fields as QuickReplyAttachment except fileSize, and width and height may be
 * null.
 */
package com.meldatra.core.repository.contract

data class QuickReplyAttachmentDraft(
    val fileUrl: String,
    val fileName: String,
    val width: Int?,
    val height: Int?
)
