/*
 * Holds one friend application record mapped to JSON by Gson key names; the JSON "ID" key lands in
 * serverId.
 */
package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

/**
 * Only mOwnerID, newID, serverId and status are var; change the other fields through copy().
 */
data class FriendApplication(

    @SerializedName("mOwnerID") var mOwnerID: Long = 0,
    @SerializedName("NewID") var newID: Long = 0,

    @SerializedName("ID")
    var serverId: Long = 0,

    @SerializedName("UserID")
    val userID: Long = 0,

    @SerializedName("UserNickName")
    val userNickName: String? = null,

    @SerializedName("UserHeadImg")
    val userHeadImg: String? = null,

    @SerializedName("Gender")
    val gender: Int = 0,

    @SerializedName("TargetUserID")
    val targetUserID: Long = 0,

    @SerializedName("TargetUserNickName")
    val targetUserNickName: String? = null,

    @SerializedName("CreateTime")
    val createTime: String? = null,

    @SerializedName("Status")
    var status: Int = 0,

    @SerializedName("Remark")
    val remark: String? = null
)
