// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.models;

import java.util.List;

public class UsersOnlineStatus {
    private String userID;
    private int status;
    private int lastOnlineCategory;
    private List<Integer> platformIDs;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Integer> getPlatformIDs() {
        return platformIDs;
    }

    public void setPlatformIDs(List<Integer> platformIDs) {
        this.platformIDs = platformIDs;
    }

    public int getLastOnlineCategory() {
        return lastOnlineCategory;
    }

    public void setLastOnlineCategory(int lastOnlineCategory) {
        this.lastOnlineCategory = lastOnlineCategory;
    }
}
