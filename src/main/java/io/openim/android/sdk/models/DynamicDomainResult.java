/*
 * Holds one result record: an ok flag, an integer error code, a payload string in data and three
 * error text fields. All four strings start as "" rather than null.
 */
package io.openim.android.sdk.models;

public class DynamicDomainResult {
    private String data = "";

    private int errCode;

    private String errDlt = "";

    private String errMsg = "";

    private boolean ok;

    private String rawError = "";

    public String getData() {
        return data;
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrDlt() {
        return errDlt;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getRawError() {
        return rawError;
    }

    public boolean isOk() {
        return ok;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    /**
     * The three error-text setters turn null into "", so getErrDlt, getErrMsg and getRawError
     * never return null. setData stores its argument as given, so getData returns null after
     * setData(null).
     */
    public void setErrDlt(String errDlt) {
        this.errDlt = errDlt == null ? "" : errDlt;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg == null ? "" : errMsg;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public void setRawError(String rawError) {
        this.rawError = rawError == null ? "" : rawError;
    }
}
