/*
 * Reports how forwarding to a single target went. It echoes the target conversation ID and type,
 * carries an ok flag with an error code and two error texts, and holds a MessageSendResult. Gson
 * maps each field from the JSON key of the same name. Keys missing from the JSON leave the
 * defaults: null for strings and result, 0 for ints, false for ok.
 */
package io.openim.android.sdk.models;

import com.google.gson.annotations.SerializedName;

public class ForwardMessageTargetResult {
    @SerializedName("errCode")
    private int errCode;

    @SerializedName("errDlt")
    private String errDlt;

    @SerializedName("errMsg")
    private String errMsg;

    @SerializedName("ok")
    private boolean ok;

    /**
     * Strings and result get no empty default here, so check errDlt, errMsg and result for null
     * before use when the JSON may omit them.
     */
    @SerializedName("result")
    private MessageSendResult result;

    @SerializedName("targetConversationID")
    private String targetConversationID;

    @SerializedName("targetConversationType")
    private int targetConversationType;

    public int getErrCode() {
        return errCode;
    }

    public String getErrDlt() {
        return errDlt;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public MessageSendResult getResult() {
        return result;
    }

    public String getTargetConversationID() {
        return targetConversationID;
    }

    public int getTargetConversationType() {
        return targetConversationType;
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

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    /**
     * Stores the caller's MessageSendResult reference directly, so later changes to that object
     * show through getResult.
     */
    public void setResult(MessageSendResult result) {
        this.result = result;
    }

    public void setTargetConversationID(String targetConversationID) {
        this.targetConversationID = targetConversationID;
    }

    public void setTargetConversationType(int targetConversationType) {
        this.targetConversationType = targetConversationType;
    }
}
