/*
 * Wraps a list of MessageSendResult values. The getter and setter pass the same list reference,
 * with no copy or null check.
 */
package io.openim.android.sdk.models;

import java.util.List;

public class ForwardMessagesResult {
    private List<MessageSendResult> results;

    public List<MessageSendResult> getResults() {
        return results;
    }

    public void setResults(List<MessageSendResult> results) {
        this.results = results;
    }
}
