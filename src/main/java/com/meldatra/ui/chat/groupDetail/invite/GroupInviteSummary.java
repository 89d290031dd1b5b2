/*
 * Immutable value holding three int counts (joined, awaitingInvitee, awaitingAdmin), with
 * equality, hashing and string form all built from those three fields in that order.
 */
package com.meldatra.ui.chat.groupDetail.invite;

public final class GroupInviteSummary {
    public final int joined;
    public final int awaitingInvitee;
    public final int awaitingAdmin;

    public GroupInviteSummary(int joined, int awaitingInvitee, int awaitingAdmin) {
        this.joined = joined;
        this.awaitingInvitee = awaitingInvitee;
        this.awaitingAdmin = awaitingAdmin;
    }

    public final int getJoined() {
        return joined;
    }

    public final int getAwaitingInvitee() {
        return awaitingInvitee;
    }

    public final int getAwaitingAdmin() {
        return awaitingAdmin;
    }

    /**
     * Two summaries are equal only when all three counts match; any other type, including null,
     * gives false.
     */
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GroupInviteSummary)) return false;
        GroupInviteSummary groupInviteSummary = (GroupInviteSummary) other;
        if (this.joined != groupInviteSummary.joined) return false;
        if (this.awaitingInvitee != groupInviteSummary.awaitingInvitee) return false;
        return this.awaitingAdmin == groupInviteSummary.awaitingAdmin;
    }

    public int hashCode() {
        // Combines the counts in field order with multiplier 31, so summaries that are equal hash
        // alike; for counts 1, 2, 3 the result is (1*31+2)*31+3 = 1026.
        return (((Integer.hashCode(this.joined) * 31) + Integer.hashCode(this.awaitingInvitee)) * 31) + Integer.hashCode(this.awaitingAdmin);
    }

    public String toString() {
        return "GroupInviteSummary(joined=" + this.joined + ", awaitingInvitee=" + this.awaitingInvitee + ", awaitingAdmin=" + this.awaitingAdmin + ')';
    }
}
