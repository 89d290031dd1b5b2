/*
 * Holds one nullable flag, which isKickPurgeAllowed reads as a plain boolean.
 */
package io.openim.android.sdk.models;

public class KickPurgeCapability {
    private Boolean allowKickPurge;

    public Boolean getAllowKickPurge() {
        return allowKickPurge;
    }

    /**
     * Returns true only for Boolean.TRUE, so null and false both give false without unboxing a
     * null.
     */
    public boolean isKickPurgeAllowed() {
        return Boolean.TRUE.equals(allowKickPurge);
    }

    public void setAllowKickPurge(Boolean allowKickPurge) {
        this.allowKickPurge = allowKickPurge;
    }
}
