// Stand-in for the IM SDK (written from the app's call sites); backed by localserver.ImServer.
package io.openim.android.sdk.models;

public class ConversationReq {
    private Boolean isPinned;
    private Integer recvMsgOpt;
    private Boolean isPrivateChat;
    private Integer burnDuration;
    private String ex;

    public Boolean getIsPinned() {
        return isPinned;
    }

    public void setIsPinned(Boolean isPinned) {
        this.isPinned = isPinned;
    }

    public Integer getRecvMsgOpt() {
        return recvMsgOpt;
    }

    public void setRecvMsgOpt(Integer recvMsgOpt) {
        this.recvMsgOpt = recvMsgOpt;
    }

    public Boolean getIsPrivateChat() {
        return isPrivateChat;
    }

    public void setIsPrivateChat(Boolean isPrivateChat) {
        this.isPrivateChat = isPrivateChat;
    }

    public Integer getBurnDuration() {
        return burnDuration;
    }

    public void setBurnDuration(Integer burnDuration) {
        this.burnDuration = burnDuration;
    }

    public String getEx() {
        return ex;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }
}
