/*
 * Outcome of a kick-purge request. It records whether the member was removed, the request and
 * operation IDs, a state string, a removed count, a retryable flag and a revision. Every field is
 * boxed or a String, so each can be null, which lets callers tell an absent value from false or 0.
 */
package io.openim.android.sdk.models;

public class KickPurgeResult {
    private Boolean memberRemoved;
    private String requestID;
    private String operationID;
    private String state;
    /**
     * Long rather than long, so check for null before unboxing. For example, getRemovedCount() ==
     * 0 throws NullPointerException when the count was never set.
     */
    private Long removedCount;
    /**
     * A null retryable is different from false. Use Boolean.TRUE.equals(getRetryable()) to treat
     * missing as not retryable.
     */
    private Boolean retryable;
    private Long revision;

    public Boolean getMemberRemoved() {
        return memberRemoved;
    }

    public String getOperationID() {
        return operationID;
    }

    public Long getRemovedCount() {
        return removedCount;
    }

    public String getRequestID() {
        return requestID;
    }

    public Boolean getRetryable() {
        return retryable;
    }

    public Long getRevision() {
        return revision;
    }

    public String getState() {
        return state;
    }

    public void setMemberRemoved(Boolean memberRemoved) {
        this.memberRemoved = memberRemoved;
    }

    public void setOperationID(String operationID) {
        this.operationID = operationID;
    }

    public void setRemovedCount(Long removedCount) {
        this.removedCount = removedCount;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public void setRetryable(Boolean retryable) {
        this.retryable = retryable;
    }

    public void setRevision(Long revision) {
        this.revision = revision;
    }

    public void setState(String state) {
        this.state = state;
    }
}
