// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.models;

import java.util.List;

public class UpdateFriendsReq {
    private List<String> friendUserIDs;
    private String remark;

    public List<String> getFriendUserIDs() {
        return friendUserIDs;
    }

    public void setFriendUserIDs(List<String> friendUserIDs) {
        this.friendUserIDs = friendUserIDs;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
