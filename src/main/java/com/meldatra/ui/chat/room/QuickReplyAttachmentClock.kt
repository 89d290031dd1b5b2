/*
 * Holds a quick reply item and one of its attachments, and builds a URL media message from them
 * each time it is invoked.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.repository.contract.QuickReplyAttachment
import com.meldatra.core.repository.contract.QuickReplyItem
import com.meldatra.openim.bridge.OpenIMUrlMediaMessageFactory
import io.openim.android.sdk.models.Message

internal class QuickReplyAttachmentClock(
    private val item: QuickReplyItem,
    private val attachment: QuickReplyAttachment,
) : () -> Message {
    /**
     * Only the item's type is read; it is passed to the factory together with the attachment.
     */
    override fun invoke(): Message =
        OpenIMUrlMediaMessageFactory.create(item.type, attachment)
}
