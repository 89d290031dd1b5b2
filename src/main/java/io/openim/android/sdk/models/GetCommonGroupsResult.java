/*
 * Carries a list of GroupInfo plus a total count.
 */
package io.openim.android.sdk.models;

import java.util.List;

public class GetCommonGroupsResult {
    private List<GroupInfo> groups;
    /**
     * Boxed Integer, so it is null when unset, and unboxing it into an int then throws
     * NullPointerException.
     */
    private Integer total;

    public List<GroupInfo> getGroups() {
        return groups;
    }

    public Integer getTotal() {
        return total;
    }

    public void setGroups(List<GroupInfo> groups) {
        this.groups = groups;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
