/*
 * Immutable badge value made of a numeric count and a dot flag, compared and hashed field by
 * field.
 */
package com.meldatra.ui.news;

public final class ConversationBadge {
    public final long count;
    public final boolean showDot;

    public ConversationBadge(long count, boolean showDot) {
        this.count = count;
        this.showDot = showDot;
    }

    public final long getCount() {
        return this.count;
    }

    public final boolean getShowDot() {
        return this.showDot;
    }

    /**
     * Equal only when both count and showDot match.
     */
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ConversationBadge)) return false;
        ConversationBadge conversationBadge = (ConversationBadge) other;
        if (this.count != conversationBadge.count) return false;
        return this.showDot == conversationBadge.showDot;
    }

    /**
     * Example: count 3 and showDot true give 3*31 + Boolean.hashCode(true) = 93 + 1231 = 1324.
     */
    public int hashCode() {
        return (Long.hashCode(this.count) * 31) + Boolean.hashCode(this.showDot);
    }

    public String toString() {
        return "ConversationBadge(count=" + this.count + ", showDot=" + this.showDot + ')';
    }
}
