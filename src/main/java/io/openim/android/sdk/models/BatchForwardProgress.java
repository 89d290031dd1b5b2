/*
 * Mutable holder for a batch-forward progress report: a done count and a total count, tagged with
 * an operation ID and a source client message ID. Each field is set and read through plain
 * accessors with no checks.
 */
package io.openim.android.sdk.models;

public class BatchForwardProgress {
    /**
     * Both ints default to zero, so an unset report reads as 0 of 0. The setters accept any int,
     * so done can exceed total or go negative.
     */
    private int done;
    private String operationID;
    private String sourceClientMsgID;
    private int total;

    public int getDone() {
        return done;
    }

    public String getOperationID() {
        return operationID;
    }

    public String getSourceClientMsgID() {
        return sourceClientMsgID;
    }

    public int getTotal() {
        return total;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public void setOperationID(String operationID) {
        this.operationID = operationID;
    }

    public void setSourceClientMsgID(String sourceClientMsgID) {
        this.sourceClientMsgID = sourceClientMsgID;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
