// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.models;

public class SetGroupMemberInfo {
    private String groupID;
    private String userID;
    private String nickname;
    private String faceURL;
    private String ex;
    private Integer roleLevel;
    private Boolean newMemberCooldownExempt;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFaceURL() {
        return faceURL;
    }

    public void setFaceURL(String faceURL) {
        this.faceURL = faceURL;
    }

    public String getEx() {
        return ex;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }

    public Integer getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(Integer roleLevel) {
        this.roleLevel = roleLevel;
    }

    public Boolean getNewMemberCooldownExempt() {
        return newMemberCooldownExempt;
    }

    public void setNewMemberCooldownExempt(Boolean newMemberCooldownExempt) {
        this.newMemberCooldownExempt = newMemberCooldownExempt;
    }
}
