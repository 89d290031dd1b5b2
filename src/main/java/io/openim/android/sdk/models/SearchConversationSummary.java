/*
 * Bean for one conversation in search results, with its ID, type, display name, avatar URL and
 * message count.
 */
package io.openim.android.sdk.models;

/** Conversation summary in search results. */
public class SearchConversationSummary {
    private String conversationID;
    /**
     * Primitive, so a type that was never set reads as 0.
     */
    private int conversationType;
    private String faceURL;
    private String showName;
    /**
     * Primitive long, so a summary whose count was never set reports 0, not null.
     */
    private long messageCount;

    public String getConversationID() {
        return conversationID;
    }

    public int getConversationType() {
        return conversationType;
    }

    public String getFaceURL() {
        return faceURL;
    }

    public long getMessageCount() {
        return messageCount;
    }

    public String getShowName() {
        return showName;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public void setFaceURL(String faceURL) {
        this.faceURL = faceURL;
    }

    public void setMessageCount(long messageCount) {
        this.messageCount = messageCount;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }
}
