/*
 * Groups the per-target outcomes of one forward batch, identified by batchID, with the source
 * message's client ID and sequence number. Each entry in results is a ForwardMessageTargetResult.
 */
package io.openim.android.sdk.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ForwardMessagesBySourceIdentitiesResult {
    @SerializedName("batchID")
    private String batchID;

    /**
     * Null, not empty, when the JSON has no results key. setResults keeps the caller's list
     * reference without copying it.
     */
    @SerializedName("results")
    private List<ForwardMessageTargetResult> results;

    @SerializedName("sourceClientMsgID")
    private String sourceClientMsgID;

    /**
     * A primitive long, so an absent sourceSeq reads as 0, not null.
     */
    @SerializedName("sourceSeq")
    private long sourceSeq;

    public String getBatchID() {
        return batchID;
    }

    public List<ForwardMessageTargetResult> getResults() {
        return results;
    }

    public String getSourceClientMsgID() {
        return sourceClientMsgID;
    }

    public long getSourceSeq() {
        return sourceSeq;
    }

    public void setBatchID(String batchID) {
        this.batchID = batchID;
    }

    public void setResults(List<ForwardMessageTargetResult> results) {
        this.results = results;
    }

    public void setSourceClientMsgID(String sourceClientMsgID) {
        this.sourceClientMsgID = sourceClientMsgID;
    }

    public void setSourceSeq(long sourceSeq) {
        this.sourceSeq = sourceSeq;
    }
}
