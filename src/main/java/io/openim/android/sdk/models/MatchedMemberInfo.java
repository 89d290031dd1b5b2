/*
 * Pairs a GroupMembersInfo with an int matchReason code, a display name and a friend remark.
 * matchReason is a primitive and reads as 0 when unset. member and the two strings stay null when
 * unset, so callers must null-check them.
 */
package io.openim.android.sdk.models;

public class MatchedMemberInfo {
    private GroupMembersInfo member;
    private int matchReason;
    private String displayName;
    private String friendRemark;

    public String getDisplayName() {
        return displayName;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public int getMatchReason() {
        return matchReason;
    }

    public GroupMembersInfo getMember() {
        return member;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
    }

    public void setMatchReason(int matchReason) {
        this.matchReason = matchReason;
    }

    public void setMember(GroupMembersInfo member) {
        this.member = member;
    }
}
