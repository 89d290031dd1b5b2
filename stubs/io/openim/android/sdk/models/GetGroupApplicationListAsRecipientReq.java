// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.models;

import java.util.List;

public class GetGroupApplicationListAsRecipientReq {
    private List<String> groupIDs;

    public List<String> getGroupIDs() {
        return groupIDs;
    }

    public void setGroupIDs(List<String> groupIDs) {
        this.groupIDs = groupIDs;
    }
}
