/*
 * Wraps the single send result of a merge-forward; the field stays null until it is set.
 */
package io.openim.android.sdk.models;

public class MergeForwardMessagesResult {
    private MessageSendResult result;

    public MessageSendResult getResult() {
        return result;
    }

    public void setResult(MessageSendResult result) {
        this.result = result;
    }
}
