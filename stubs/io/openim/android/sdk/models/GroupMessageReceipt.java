// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.models;

import java.util.List;

public class GroupMessageReceipt {
    private String conversationID;
    private String groupID;
    private List<GroupMessageReadInfo> groupMessageReadInfo;

    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public List<GroupMessageReadInfo> getGroupMessageReadInfo() {
        return groupMessageReadInfo;
    }

    public void setGroupMessageReadInfo(List<GroupMessageReadInfo> groupMessageReadInfo) {
        this.groupMessageReadInfo = groupMessageReadInfo;
    }
}
