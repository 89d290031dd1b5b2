// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.models;

import java.util.List;

public class AtTextElem {
    private String text;
    private List<String> atUserList;
    private List<AtUserInfo> atUsersInfo;
    private Message quoteMessage;
    private boolean isAtSelf;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<String> getAtUserList() {
        return atUserList;
    }

    public void setAtUserList(List<String> atUserList) {
        this.atUserList = atUserList;
    }

    public List<AtUserInfo> getAtUsersInfo() {
        return atUsersInfo;
    }

    public void setAtUsersInfo(List<AtUserInfo> atUsersInfo) {
        this.atUsersInfo = atUsersInfo;
    }

    public Message getQuoteMessage() {
        return quoteMessage;
    }

    public void setQuoteMessage(Message quoteMessage) {
        this.quoteMessage = quoteMessage;
    }

    public boolean isAtSelf() {
        return isAtSelf;
    }

    public void setAtSelf(boolean isAtSelf) {
        this.isAtSelf = isAtSelf;
    }
}
