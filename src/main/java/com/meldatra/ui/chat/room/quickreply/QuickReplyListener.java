/*
 * Callbacks a quick reply picker uses to add, pick text, confirm attachments, close, and get a
 * target name.
 */
package com.meldatra.ui.chat.room.quickreply;

import com.meldatra.core.repository.contract.QuickReplyItem;

public interface QuickReplyListener {
    void onQuickReplyAdd();
    void onQuickReplyTextPicked(String content);
    void onQuickReplyAttachmentConfirmed(QuickReplyItem item);
    void closeQuickReplyPicker();
    String quickReplyTargetName();
}
