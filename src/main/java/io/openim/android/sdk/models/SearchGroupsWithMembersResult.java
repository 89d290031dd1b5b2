/*
 * Pairs a matched group with the members that matched it. The members are held in two lists:
 * matchedMemberDetails of MatchedMemberInfo and the deprecated matchedMembers of GroupMembersInfo.
 */
package io.openim.android.sdk.models;

import java.util.List;

/** Group search result with its matched members. */
public class SearchGroupsWithMembersResult {
    private GroupInfo groupInfo;
    /**
     * Set independently of matchedMembers. Nothing here keeps the two lists in step, so either may
     * be null while the other is filled.
     */
    private List<MatchedMemberInfo> matchedMemberDetails;
    @Deprecated
    private List<GroupMembersInfo> matchedMembers;

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public List<MatchedMemberInfo> getMatchedMemberDetails() {
        return matchedMemberDetails;
    }

    @Deprecated
    public List<GroupMembersInfo> getMatchedMembers() {
        return matchedMembers;
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public void setMatchedMemberDetails(List<MatchedMemberInfo> matchedMemberDetails) {
        this.matchedMemberDetails = matchedMemberDetails;
    }

    @Deprecated
    public void setMatchedMembers(List<GroupMembersInfo> matchedMembers) {
        this.matchedMembers = matchedMembers;
    }
}
