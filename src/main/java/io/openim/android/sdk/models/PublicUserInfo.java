/*
 * Plain bean for a user's public profile fields, filled through setters.
 */
package io.openim.android.sdk.models;

public class PublicUserInfo {

    /**
     * Boxed, so it reads null when never set. The setter takes a primitive long, so once set it
     * can never go back to null. By contrast, userType reads 0 when never set.
     */
    private Long createTime;

    private String ex;

    private String faceURL;

    private String nickname;

    private String userID;

    private int userType;

    public Long getCreateTime() {
        return createTime;
    }

    public String getEx() {
        return ex;
    }

    public String getFaceURL() {
        return faceURL;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserID() {
        return userID;
    }

    public int getUserType() {
        return userType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }

    public void setFaceURL(String faceURL) {
        this.faceURL = faceURL;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
