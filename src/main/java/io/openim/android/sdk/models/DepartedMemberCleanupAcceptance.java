/*
 * Carries the reply to a departed-member cleanup request: whether it was accepted, the operation
 * and request IDs, and an upper sequence number.
 */
package io.openim.android.sdk.models;

public class DepartedMemberCleanupAcceptance {
    /**
     * The boxed Boolean and Long stay null when unset. Callers must tell a missing value apart
     * from false or zero before unboxing.
     */
    private Boolean accepted;
    private String operationID;
    private String requestID;
    private Long upperSeq;

    public Boolean getAccepted() {
        return accepted;
    }

    public String getOperationID() {
        return operationID;
    }

    public String getRequestID() {
        return requestID;
    }

    public Long getUpperSeq() {
        return upperSeq;
    }

    public void setAccepted(Boolean accepted) {
        this.accepted = accepted;
    }

    public void setOperationID(String operationID) {
        this.operationID = operationID;
    }

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public void setUpperSeq(Long upperSeq) {
        this.upperSeq = upperSeq;
    }
}
