/*
 * Mutable holder for the outcome of a send: the client and server message IDs, the send time and
 * an optional Message, each filled through its setter.
 */
package io.openim.android.sdk.models;

/** Result returned after a send completes. */
public class MessageSendResult {
    private String clientMsgID;
    private String serverMsgID;
    /**
     * Primitive, so a value that was never set reads as 0 rather than null.
     */
    private long sendTime;
    /**
     * Null unless setModify is called.
     */
    private Message modify;

    public String getClientMsgID() {
        return clientMsgID;
    }

    public Message getModify() {
        return modify;
    }

    public long getSendTime() {
        return sendTime;
    }

    public String getServerMsgID() {
        return serverMsgID;
    }

    public void setClientMsgID(String clientMsgID) {
        this.clientMsgID = clientMsgID;
    }

    public void setModify(Message modify) {
        this.modify = modify;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setServerMsgID(String serverMsgID) {
        this.serverMsgID = serverMsgID;
    }
}
