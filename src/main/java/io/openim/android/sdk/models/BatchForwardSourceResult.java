/*
 * Groups the per-target outcomes for one source message under a batch ID. The results list is
 * stored and returned by reference, so callers share the same list object, and a null list stays
 * null.
 */
package io.openim.android.sdk.models;

import java.util.List;

public class BatchForwardSourceResult {
    private String batchID;
    private List<BatchForwardTargetResult> results;
    private String sourceClientMsgID;

    public String getBatchID() {
        return batchID;
    }

    public List<BatchForwardTargetResult> getResults() {
        return results;
    }

    public String getSourceClientMsgID() {
        return sourceClientMsgID;
    }

    public void setBatchID(String batchID) {
        this.batchID = batchID;
    }

    public void setResults(List<BatchForwardTargetResult> results) {
        this.results = results;
    }

    public void setSourceClientMsgID(String sourceClientMsgID) {
        this.sourceClientMsgID = sourceClientMsgID;
    }
}
