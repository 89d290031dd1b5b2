/*
 * Serializable presence record for one user: online status, last-online category and timestamp,
 * and a flag for showing the last-online time. Every field except userID is a primitive, so
 * missing values read as 0 or false rather than null.
 */
package io.openim.android.sdk.models;

import java.io.Serializable;

public class LastOnlineInfo implements Serializable {
    /**
     * Defaults to false, so a record built without this value hides the time even when
     * lastOnlineTime holds a nonzero timestamp.
     */
    private boolean showLastOnlineTime;
    private long lastOnlineTime;
    private String userID;
    private int onlineStatus;
    private int lastOnlineCategory;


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

    public boolean isShowLastOnlineTime() {
        return showLastOnlineTime;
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

    public void setShowLastOnlineTime(boolean showLastOnlineTime) {
        this.showLastOnlineTime = showLastOnlineTime;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
