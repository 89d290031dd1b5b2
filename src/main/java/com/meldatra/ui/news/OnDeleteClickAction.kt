/*
 * Deletes a session from the list: notification conversations go by conversation id, others by
 * their legacy id and type, whose unread count is also reset to 0.
 */
package com.meldatra.ui.news

import com.meldatra.core.database.entity.MessageSessionUiItem

class OnDeleteClickAction(
    private val item: MessageSessionUiItem,
    private val fragment: NewsFragment
) : () -> Unit {
    override fun invoke() {
        if (item.isNotificationConversation) {
            fragment.mViewModel.deleteSessionByConvId(item.conversationID)
        } else {
            val (targetId, targetType) = item.legacyIds()
            fragment.mViewModel.deleteSession(targetId, targetType)
            fragment.mViewModel.updateSessionUnread(targetId, targetType, 0)
        }
    }
}
