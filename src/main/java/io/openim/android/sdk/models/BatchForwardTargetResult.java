/*
 * Records the outcome of sending one message to one target, a user or a group. It holds a success
 * flag, an error code, message and detail string, and the new client message ID and Message that
 * were produced. Every field is read and written through plain accessors.
 */
package io.openim.android.sdk.models;

public class BatchForwardTargetResult {
    /**
     * These two constants are the intended values for targetType, but setTargetType does not
     * enforce them, so any string can be stored.
     */
    public static final String TYPE_GROUP = "group";
    public static final String TYPE_USER = "user";

    private int errCode;
    private String errDlt;
    private String errMsg;
    private Message message;
    private String newClientMsgID;
    /**
     * ok defaults to false and errCode to zero. Nothing links ok to errCode, so callers should
     * check both.
     */
    private boolean ok;
    private String targetID;
    private String targetType;

    public int getErrCode() {
        return errCode;
    }

    public String getErrDlt() {
        return errDlt;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public Message getMessage() {
        return message;
    }

    public String getNewClientMsgID() {
        return newClientMsgID;
    }

    public String getTargetID() {
        return targetID;
    }

    public String getTargetType() {
        return targetType;
    }

    public boolean isOk() {
        return ok;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrDlt(String errDlt) {
        this.errDlt = errDlt;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public void setNewClientMsgID(String newClientMsgID) {
        this.newClientMsgID = newClientMsgID;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public void setTargetID(String targetID) {
        this.targetID = targetID;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }
}
