/*
 * Holds one friend's profile as Gson reads it, mapping each capitalized JSON key to a camel-case
 * property.
 */
package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

/**
 * Every property is non-null, and type, gender and isOnline stay raw integers that this class does
 * not interpret.
 */
data class FriendInfo(
    @SerializedName("UID")
    val uid: Long,
    @SerializedName("Type")
    val type: Int,
    @SerializedName("HeadImg")
    val headImg: String,
    @SerializedName("NickName")
    val nickName: String,
    @SerializedName("Gender")
    val gender: Int,
    @SerializedName("Country")
    val country: String,
    @SerializedName("Province")
    val province: String,
    @SerializedName("City")
    val city: String,
    @SerializedName("Sign")
    val sign: String,
    @SerializedName("VChatID")
    val vChatId: String,
    @SerializedName("IsOnline")
    val isOnline: Int,
    @SerializedName("RemarkName")
    val remarkName: String,
    @SerializedName("OnlineDesc")
    val onlineDesc: String
)
