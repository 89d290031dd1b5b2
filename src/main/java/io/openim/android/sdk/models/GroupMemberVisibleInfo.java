/*
 * Serializable record for one user ID: online status, last-online category and time, and a friend
 * flag. All fields except userID are primitives, so unset values read as 0 or false.
 */
package io.openim.android.sdk.models;

import java.io.Serializable;

public class GroupMemberVisibleInfo implements Serializable {
    private String userID;
    private int onlineStatus;
    private int lastOnlineCategory;
    private long lastOnlineTime;

    /**
     * The field is named isFriend while its accessors are isFriend() and setFriend(). A
     * field-based mapper such as Gson uses the key isFriend, but a bean-property mapper would see
     * a property called friend.
     */
    private boolean isFriend;

    public int getLastOnlineCategory() {
        return lastOnlineCategory;
    }

    public long getLastOnlineTime() {
        return lastOnlineTime;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public String getUserID() {
        return userID;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public void setLastOnlineCategory(int lastOnlineCategory) {
        this.lastOnlineCategory = lastOnlineCategory;
    }

    public void setLastOnlineTime(long lastOnlineTime) {
        this.lastOnlineTime = lastOnlineTime;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
