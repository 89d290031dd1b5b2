package com.meldatra.ui.news;

import I2.h_2;

public abstract class ConversationBadges {
    public static final ConversationBadge computeBadge(int unreadCount, int unreadMentionCount, boolean isMuted, boolean isMentioned) {
        long totalUnread = h_2.d(unreadCount, 0L) + h_2.d(unreadMentionCount, 0L);
        // Unmuted with unread shows the total as a count. Otherwise the count is 0, and the dot
        // marks either unread or a mention.
        if (!isMuted && totalUnread > 0L) {
            return new ConversationBadge(totalUnread, false);
        }
        return new ConversationBadge(0L, totalUnread > 0L || isMentioned);
    }
}
