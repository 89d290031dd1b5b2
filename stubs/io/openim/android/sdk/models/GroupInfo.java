// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.models;

public class GroupInfo {
    private String groupID;
    private String groupName;
    private String notification;
    private String introduction;
    private String faceURL;
    private String ownerUserID;
    private String creatorUserID;
    private String ex;
    private Long createTime;
    private Integer memberCount;
    private Integer status;
    private Integer groupType;
    private Integer needVerification;
    private Integer applyMemberFriend;
    private Integer newMemberCooldownSeconds;
    private Integer slowModeLimit;
    private Boolean advancedCooldownEnabled;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getFaceURL() {
        return faceURL;
    }

    public void setFaceURL(String faceURL) {
        this.faceURL = faceURL;
    }

    public String getOwnerUserID() {
        return ownerUserID;
    }

    public void setOwnerUserID(String ownerUserID) {
        this.ownerUserID = ownerUserID;
    }

    public String getCreatorUserID() {
        return creatorUserID;
    }

    public void setCreatorUserID(String creatorUserID) {
        this.creatorUserID = creatorUserID;
    }

    public String getEx() {
        return ex;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Integer getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(Integer memberCount) {
        this.memberCount = memberCount;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getGroupType() {
        return groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }

    public Integer getNeedVerification() {
        return needVerification;
    }

    public void setNeedVerification(Integer needVerification) {
        this.needVerification = needVerification;
    }

    public Integer getApplyMemberFriend() {
        return applyMemberFriend;
    }

    public void setApplyMemberFriend(Integer applyMemberFriend) {
        this.applyMemberFriend = applyMemberFriend;
    }

    public Integer getNewMemberCooldownSeconds() {
        return newMemberCooldownSeconds;
    }

    public void setNewMemberCooldownSeconds(Integer newMemberCooldownSeconds) {
        this.newMemberCooldownSeconds = newMemberCooldownSeconds;
    }

    public Integer getSlowModeLimit() {
        return slowModeLimit;
    }

    public void setSlowModeLimit(Integer slowModeLimit) {
        this.slowModeLimit = slowModeLimit;
    }

    public Boolean getAdvancedCooldownEnabled() {
        return advancedCooldownEnabled;
    }

    public void setAdvancedCooldownEnabled(Boolean advancedCooldownEnabled) {
        this.advancedCooldownEnabled = advancedCooldownEnabled;
    }
}
