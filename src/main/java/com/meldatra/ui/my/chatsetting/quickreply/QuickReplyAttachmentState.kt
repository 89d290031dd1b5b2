/*
 * Models a quick-reply attachment in one of two forms: already uploaded, with name and size read
 * from the stored attachment, or a local file given by uri, with optional width and height.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import com.meldatra.core.repository.contract.QuickReplyAttachment

sealed interface QuickReplyAttachmentState {
    val fileName: String
    val fileSize: Long

    data class Uploaded(
        val attachment: QuickReplyAttachment,
    ) : QuickReplyAttachmentState {
        override val fileName: String
            get() = attachment.fileName

        override val fileSize: Long
            get() = attachment.fileSize
    }

    data class Local(
        val uri: String,
        override val fileName: String,
        override val fileSize: Long,
        val width: Int?,
        val height: Int?,
    ) : QuickReplyAttachmentState
}
