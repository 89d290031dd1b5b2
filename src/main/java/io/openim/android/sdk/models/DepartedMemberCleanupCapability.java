/*
 * Reports whether departed-member cleanup can be used, based on two nullable flags.
 */
package io.openim.android.sdk.models;

public class DepartedMemberCleanupCapability {
    private Boolean allowed;
    private Boolean available;

    public Boolean getAllowed() {
        return allowed;
    }

    public Boolean getAvailable() {
        return available;
    }

    /**
     * Returns true only when both flags are exactly TRUE, and null counts as false. For example,
     * available=TRUE with allowed=null gives false.
     */
    public boolean isCleanupAllowed() {
        return Boolean.TRUE.equals(available) && Boolean.TRUE.equals(allowed);
    }

    public void setAllowed(Boolean allowed) {
        this.allowed = allowed;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }
}
