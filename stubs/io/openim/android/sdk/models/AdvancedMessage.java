// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.models;

import java.util.List;

public class AdvancedMessage {
    private List<Message> messageList;
    private boolean isEnd;
    private int errCode;
    private String errMsg;
    private long lastMinSeq;

    public List<Message> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<Message> messageList) {
        this.messageList = messageList;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public void setEnd(boolean isEnd) {
        this.isEnd = isEnd;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public long getLastMinSeq() {
        return lastMinSeq;
    }

    public void setLastMinSeq(long lastMinSeq) {
        this.lastMinSeq = lastMinSeq;
    }
}
