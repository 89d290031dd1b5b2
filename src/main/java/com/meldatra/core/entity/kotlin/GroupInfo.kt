package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

/**
 * Text fields default to empty strings but are nullable, so callers must still handle null.
 */
data class GroupInfo(
    @SerializedName("GroupID")
    val groupId: Long = 0,
    @SerializedName("GroupImg")
    val groupImg: String? = "",
    @SerializedName("GroupName")
    val groupName: String? = "",
    @SerializedName("Info")
    val info: String? = "",
    @SerializedName("JoinType")
    val joinType: Int = 0,
    @SerializedName("MaxUserCount")
    val maxUserCount: Int = 0,
    @SerializedName("UserCount")
    val userCount: Int = 0,
    /** The join-request flow the shared card belongs to, handed on to the group's profile screen. */
    @SerializedName("RequestFlowID")
    val requestFlowId: String? = null
)
