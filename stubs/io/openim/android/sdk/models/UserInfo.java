// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.models;

public class UserInfo extends PublicUserInfo {
    private int gender;
    private long birth;
    private String remark;
    private FriendInfo friendInfo;
    private BlacklistInfo blackInfo;

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getBirth() {
        return birth;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public FriendInfo getFriendInfo() {
        return friendInfo;
    }

    public void setFriendInfo(FriendInfo friendInfo) {
        this.friendInfo = friendInfo;
    }

    public BlacklistInfo getBlackInfo() {
        return blackInfo;
    }

    public void setBlackInfo(BlacklistInfo blackInfo) {
        this.blackInfo = blackInfo;
    }
}
