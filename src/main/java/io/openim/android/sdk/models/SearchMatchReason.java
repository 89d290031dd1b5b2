/*
 * Integer codes for why a result matched. The value 3 of BOTH equals NICKNAME | FRIEND_REMARK.
 */
package io.openim.android.sdk.models;

/** Why a search result matched. */
public final class SearchMatchReason {
    public static final int NICKNAME = 1;
    public static final int FRIEND_REMARK = 2;
    public static final int BOTH = 3;

    private SearchMatchReason() {}
}
