/*
 * Derives a ConversationBadge from unread counts and flags.
 */
package com.meldatra.ui.news;

import kotlin.ranges.RangesKt;

public abstract class ConversationBadges {
    public static final ConversationBadge computeBadge(int unreadCount, int unreadMentionCount, boolean isMuted, boolean isMentioned) {
        // Negative counts become zero, and summing as a long avoids int overflow. Unmuted with 2+1
        // unread gives count 3; muted, or zero unread with a mention, gives count 0 and a dot.
        long totalUnread = RangesKt.coerceAtLeast(unreadCount, 0L) + RangesKt.coerceAtLeast(unreadMentionCount, 0L);
        if (!isMuted && totalUnread > 0L) {
            return new ConversationBadge(totalUnread, false);
        }
        return new ConversationBadge(0L, totalUnread > 0L || isMentioned);
    }
}
