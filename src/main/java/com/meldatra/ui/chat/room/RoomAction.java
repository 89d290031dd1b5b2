/*
 * Marker interface whose nested implementations are the possible room actions: four carry a user
 * id, one of which also carries a group id and a target role, and two are stateless singletons.
 * Value variants compare and hash by their fields, so equal payloads count as the same action,
 * while the singletons compare by type only. A variant of one class never equals a variant of
 * another, even with the same id.
 */
package com.meldatra.ui.chat.room;

public interface RoomAction {

    /**
     * Member classes of an interface are implicitly public and static, so this one is as reachable
     * as the variants marked public static; equality rests on userId alone.
     */
    final class FriendDetail implements RoomAction {
        public final long userId;

        public FriendDetail(long userId) {
            this.userId = userId;
        }

        public final long getUserId() {
            return userId;
        }

        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof FriendDetail)) return false;
            FriendDetail friendDetail = (FriendDetail) other;
            return this.userId == friendDetail.userId;
        }

        /**
         * Long.hashCode folds the upper and lower 32 bits of the id together, which stays
         * consistent with equals comparing only userId.
         */
        public int hashCode() {
            return Long.hashCode(this.userId);
        }

        public String toString() {
            return "FriendDetail(userId=" + this.userId + ')';
        }
    }

    /**
     * Carries a user id, a group id and an int role code; all three take part in equality.
     */
    public static final class GroupAddFriend implements RoomAction {
        public final long userId;
        public final long groupId;
        public final int targetRole;

        public GroupAddFriend(long userId, long groupId, int targetRole) {
            this.userId = userId;
            this.groupId = groupId;
            this.targetRole = targetRole;
        }

        public final long getUserId() {
            return userId;
        }

        public final long getGroupId() {
            return groupId;
        }

        public final int getTargetRole() {
            return targetRole;
        }

        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof GroupAddFriend)) return false;
            GroupAddFriend groupAddFriend = (GroupAddFriend) other;
            if (this.userId != groupAddFriend.userId) return false;
            if (this.groupId != groupAddFriend.groupId) return false;
            return this.targetRole == groupAddFriend.targetRole;
        }

        public int hashCode() {
            // Mixes the three fields in order with multiplier 31; for userId 1, groupId 2 and role
            // 3 this yields (1*31+2)*31+3 = 1026.
            return (((Long.hashCode(this.userId) * 31) + Long.hashCode(this.groupId)) * 31) + Integer.hashCode(this.targetRole);
        }

        public String toString() {
            return "GroupAddFriend(userId=" + this.userId + ", groupId=" + this.groupId + ", targetRole=" + this.targetRole + ')';
        }
    }

    /**
     * Stateless variant; INSTANCE is the shared value, but the class still has a default
     * constructor, so equality is by type rather than identity.
     */
    public static final class Ignore implements RoomAction {
        public static final Ignore INSTANCE = new Ignore();

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Ignore)) {
                return false;
            }
            return true;
        }

        /**
         * A fixed constant keeps hashCode consistent with equals, because every Ignore equals
         * every other Ignore.
         */
        public int hashCode() {
            return 1670387708;
        }

        public String toString() {
            return "Ignore";
        }
    }

    /**
     * Same shape as FriendDetail, a single user id compared by value, but a distinct type: it
     * never equals a FriendDetail with the same id.
     */
    public static final class NotificationProfile implements RoomAction {
        public final long userId;

        public NotificationProfile(long userId) {
            this.userId = userId;
        }

        public final long getUserId() {
            return userId;
        }

        public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof NotificationProfile)) return false;
            NotificationProfile notificationProfile = (NotificationProfile) other;
            return this.userId == notificationProfile.userId;
        }

        public int hashCode() {
            return Long.hashCode(this.userId);
        }

        public String toString() {
            return "NotificationProfile(userId=" + this.userId + ')';
        }
    }

    /**
     * Another single-id variant; equality checks the class first, so ProfileOnly(5) differs from
     * FriendDetail(5) and NotificationProfile(5).
     */
    public static final class ProfileOnly implements RoomAction {
        public final long userId;

        public ProfileOnly(long userId) {
            this.userId = userId;
        }

        public final long getUserId() {
            return userId;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ProfileOnly)) {
                return false;
            }
            ProfileOnly profileOnly = (ProfileOnly) other;
            return this.userId == profileOnly.userId;
        }

        public int hashCode() {
            return Long.hashCode(this.userId);
        }

        public String toString() {
            return "ProfileOnly(userId=" + this.userId + ")";
        }
    }

    /**
     * Stateless singleton like Ignore, implicitly public and static as an interface member; any
     * two Self instances are equal.
     */
    final class Self implements RoomAction {
        public static final Self INSTANCE = new Self();

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Self)) {
                return false;
            }
            return true;
        }

        /**
         * A fixed constant hash is valid here because all Self values compare equal.
         */
        public int hashCode() {
            return 1450077174;
        }

        public String toString() {
            return "Self";
        }
    }
}
