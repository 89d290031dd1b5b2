/*
 * Immutable edit state for one quick reply; original is null for a new one. Attachments are kept
 * per type, so switching type keeps each type's attachment, and attachmentState reads only the
 * current type's. withAttachment returns a copy with the current type's entry set or removed.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import com.meldatra.core.repository.contract.QuickReplyItem
import com.meldatra.core.repository.contract.QuickReplyType

data class QuickReplyEditDraft(
    val original: QuickReplyItem?,
    val baseRevision: Long,
    val type: QuickReplyType,
    val name: String,
    val text: String,
    val categoryId: String?,
    val attachments: Map<QuickReplyType, QuickReplyAttachmentState> = emptyMap(),
) {
    val attachmentState: QuickReplyAttachmentState?
        get() = attachments[type]

    val isNew: Boolean
        get() = original == null

    // A new draft counts as modified once any content was entered; an existing one when it differs from the original.
    val isModified: Boolean
        get() {
            val original = original ?: return name.isNotEmpty() || text.isNotEmpty() || attachments.isNotEmpty()
            if (type != original.type) return true
            // A null original name compares as empty.
            if (name != (original.name ?: "") || categoryId != original.categoryId) return true
            if (type == QuickReplyType.TEXT && text != original.text) return true

            // Only an uploaded attachment is compared. A Local one reads as null, so it counts as
            // changed whenever the original has an attachment.
            if (type != QuickReplyType.TEXT) {
                val uploadedAttachment = (attachmentState as? QuickReplyAttachmentState.Uploaded)?.attachment
                if (uploadedAttachment != original.attachment) return true
            }
            return false
        }

    fun withAttachment(attachment: QuickReplyAttachmentState?): QuickReplyEditDraft = copy(
        attachments = if (attachment == null) attachments - type else attachments + (type to attachment),
    )
}
