/*
 * Names one forward destination, a conversation ID plus an int conversation type. Gson reads and
 * writes it under JSON keys equal to the field names.
 */
package io.openim.android.sdk.models;

import com.google.gson.annotations.SerializedName;

public class ForwardMessageTarget {
    /**
     * The explicit key keeps the JSON name fixed even if this Java field is renamed.
     */
    @SerializedName("targetConversationID")
    private String targetConversationID;

    @SerializedName("targetConversationType")
    private int targetConversationType;

    public String getTargetConversationID() {
        return targetConversationID;
    }

    public int getTargetConversationType() {
        return targetConversationType;
    }

    public void setTargetConversationID(String targetConversationID) {
        this.targetConversationID = targetConversationID;
    }

    public void setTargetConversationType(int targetConversationType) {
        this.targetConversationType = targetConversationType;
    }
}
