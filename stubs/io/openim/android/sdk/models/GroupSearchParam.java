// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.models;

import java.util.List;

public class GroupSearchParam {
    private List<String> keywordList;
    private boolean isSearchGroupID;
    private boolean isSearchGroupName;
    private boolean isSearchMember;

    public List<String> getKeywordList() {
        return keywordList;
    }

    public void setKeywordList(List<String> keywordList) {
        this.keywordList = keywordList;
    }

    public boolean isSearchGroupID() {
        return isSearchGroupID;
    }

    public void setSearchGroupID(boolean isSearchGroupID) {
        this.isSearchGroupID = isSearchGroupID;
    }

    public boolean isSearchGroupName() {
        return isSearchGroupName;
    }

    public void setSearchGroupName(boolean isSearchGroupName) {
        this.isSearchGroupName = isSearchGroupName;
    }

    public boolean isSearchMember() {
        return isSearchMember;
    }

    public void setSearchMember(boolean isSearchMember) {
        this.isSearchMember = isSearchMember;
    }
}
