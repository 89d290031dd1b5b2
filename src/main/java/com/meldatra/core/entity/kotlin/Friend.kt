/*
 * Holds one friend record whose fields Gson fills by the JSON key names given in each annotation.
 * It also gives a helper that turns the string creation time into a Long. Every property has a
 * default, so Kotlin also emits a no-argument constructor, and keys missing from the JSON keep
 * those defaults. For example, visibilityLevel stays -1 rather than 0.
 */
package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName
import com.meldatra.core.utils.TimestampParser

/**
 * As a data class, equals, hashCode and copy cover all twenty properties, so two records with the
 * same id but a different remarkName are not equal.
 */
data class Friend(

    @SerializedName("ID")
    var id: Long = 0,

    @SerializedName("UserID")
    var userId: Long = 0,

    @SerializedName("FriendTeamID")
    var friendTeamId: Long = 0,

    @SerializedName("FriendID")
    var friendId: Long = 0,

    @SerializedName("FriendNickName")
    var friendNickName: String? = null,

    @SerializedName("FriendHeadImg")
    var friendHeadImg: String? = null,

    @SerializedName("FriendSign")
    var friendSign: String? = null,

    @SerializedName("FriendGender")
    var friendGender: Int = 0,

    @SerializedName("RemarkName")
    var remarkName: String? = null,

    @SerializedName("IsOnline")
    var isOnline: Int = 0,

    @SerializedName("Hide")
    var hide: Int = 0,

    @SerializedName("Shield")
    var shield: Int = 0,

    @SerializedName("Status")
    var status: Int = 0,

    @SerializedName("CreateTime")
    var createTime: String? = null,

    @SerializedName("SortChar")
    var sortChar: String? = null,

    @SerializedName("VChatID")
    var vChatId: String? = null,

    @SerializedName("ChatSessionID")
    var chatSessionID: Long? = null,

    @SerializedName("OnlineDesc")
    var onlineDesc: String? = null,

    @SerializedName("LastOnlineTime")
    var lastOnlineTime: String? = null,

    @SerializedName("VisibilityLevel")
    var visibilityLevel: Int = -1
) {
    /**
     * Parsing is handed to TimestampParser with 0L as its second argument, and a null createTime
     * is passed through as it is.
     */
    fun getCreateTimeMillis(): Long {
        return TimestampParser.parseTimestamp(createTime, 0L)
    }
}
