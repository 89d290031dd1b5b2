/*
 * Gson model that reads its fields from capitalized JSON keys.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * Kotlin callers may leave out nickName and headImg, which then default to empty strings.
 */
data class ChatServerTagMemberDetail(
    @SerializedName("TagId") val tagId: Long,
    @SerializedName("MemberId") val memberId: String,
    @SerializedName("NickName") val nickName: String = "",
    @SerializedName("HeadImg") val headImg: String = "",
)
