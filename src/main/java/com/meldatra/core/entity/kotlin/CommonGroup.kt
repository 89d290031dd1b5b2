package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

/**
 * A group the signed-in user shares with another user; the fields follow [Group].
 */
data class CommonGroup(
    @SerializedName("ID")
    val id: Long = 0,
    @SerializedName("CreatorID")
    val creatorId: Long = 0,
    @SerializedName("CreatorName")
    val creatorName: String = "",
    @SerializedName("CreatorHeadImg")
    val creatorHeadImg: String = "",
    @SerializedName("GroupName")
    val groupName: String = "",
    @SerializedName("Info")
    val info: String = "",
    @SerializedName("GroupImg")
    val groupImg: String = "",
    @SerializedName("CreateTime")
    val createTime: String = "",
    @SerializedName("UserCount")
    val userCount: Int = 0,
    @SerializedName("MaxUserCount")
    val maxUserCount: Int = 0,
    @SerializedName("JoinType")
    val joinType: Int = 0,
    @SerializedName("ReadDelete")
    val readDelete: Int = 0,
    @SerializedName("AutoDeleteTime")
    val autoDeleteTime: Int = 0,
    @SerializedName("LastMsgTimeStamp")
    val lastMsgTimeStamp: Long = 0,
    @SerializedName("GroupCode")
    val groupCode: String = "",
    @SerializedName("AddFriend")
    val addFriend: Int = 0,
    @SerializedName("AllBan")
    val allBan: Int = 0,
    @SerializedName("IsNotDisturb")
    val isNotDisturb: Int = 0,
    @SerializedName("GroupType")
    val groupType: Int = 0,
)
