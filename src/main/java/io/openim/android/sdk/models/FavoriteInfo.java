/*
 * Plain data holder for a favorited item. It keeps the owner and source conversation IDs, the
 * source sender's ID and nickname, a creation time, a remark, and typed content with an extra ex
 * string. Equality and hashing depend only on favoriteID. Two instances with different content but
 * the same ID are interchangeable in sets and as map keys.
 */
package io.openim.android.sdk.models;

import java.util.Objects;

public class FavoriteInfo {
    private String favoriteID;
    private String userID;
    private String sourceConversationID;
    private String sourceConversationName;
    private int sourceConversationType;
    private String sourceSenderID;
    private String sourceSenderNickname;
    private long createTime;
    private String remark;
    private int contentType;
    private String content;
    private String ex;

    /**
     * Compares favoriteID alone. Because the check is instanceof, a subclass instance with the
     * same ID also compares equal. Two objects whose IDs are both null are equal, since
     * Objects.equals treats two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FavoriteInfo)) return false;
        FavoriteInfo that = (FavoriteInfo) o;
        return Objects.equals(favoriteID, that.favoriteID);
    }

    public String getContent() {
        return content;
    }

    public int getContentType() {
        return contentType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getEx() {
        return ex;
    }

    public String getFavoriteID() {
        return favoriteID;
    }

    public String getRemark() {
        return remark;
    }

    public String getSourceConversationID() {
        return sourceConversationID;
    }

    public String getSourceConversationName() {
        return sourceConversationName;
    }

    public int getSourceConversationType() {
        return sourceConversationType;
    }

    public String getSourceSenderID() {
        return sourceSenderID;
    }

    public String getSourceSenderNickname() {
        return sourceSenderNickname;
    }

    public String getUserID() {
        return userID;
    }

    /**
     * Hashes only favoriteID to stay consistent with equals. A null ID still hashes to one fixed
     * value, so no exception is thrown, but every null-ID item lands in the same bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(favoriteID);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }

    /**
     * Changing favoriteID after the object has been added to a HashSet or used as a HashMap key
     * changes its hash, and the entry can then no longer be found. Set the ID before storing the
     * object.
     */
    public void setFavoriteID(String favoriteID) {
        this.favoriteID = favoriteID;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSourceConversationID(String sourceConversationID) {
        this.sourceConversationID = sourceConversationID;
    }

    public void setSourceConversationName(String sourceConversationName) {
        this.sourceConversationName = sourceConversationName;
    }

    public void setSourceConversationType(int sourceConversationType) {
        this.sourceConversationType = sourceConversationType;
    }

    public void setSourceSenderID(String sourceSenderID) {
        this.sourceSenderID = sourceSenderID;
    }

    public void setSourceSenderNickname(String sourceSenderNickname) {
        this.sourceSenderNickname = sourceSenderNickname;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
