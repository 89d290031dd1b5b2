/*
 * Picks the display title of a QuickReplyItem, which the adapter shows in each row.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.content.Context
import com.meldatra.core.repository.contract.QuickReplyItem
import com.meldatra.core.repository.contract.QuickReplyType
import chat.support.TextTruncator
import com.meldatra.core.utils.CharacterCounter
import com.meldatra.sdk.StringResources

/**
 * Resolves the usable title of a quick reply: name if non-empty,
 * otherwise a per-type fallback label.
 */
fun QuickReplyItem.resolveTitle(context: Context): String {
    // A name made only of spaces is kept because it is not empty. A null or empty name falls
    // through to the type label, for example a TEXT item shows its text passed through
    // TextTruncator.
    return name?.takeIf { it.isNotEmpty() } ?: when (type) {
        QuickReplyType.TEXT ->
            TextTruncator.truncate(text, CharacterCounter)
        QuickReplyType.IMAGE ->
            context.getString(StringResources.quick_reply_image_label)
        QuickReplyType.FILE ->
            context.getString(StringResources.quick_reply_file_label, attachment?.fileName
                ?: "")
    }
}
