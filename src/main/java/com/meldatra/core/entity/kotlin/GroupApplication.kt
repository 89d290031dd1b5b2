/*
 * Holds one group join application, filled by Gson from the JSON keys named in the annotations and
 * passed between Android components as a Parcelable.
 */
package com.meldatra.core.entity.kotlin

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class GroupApplication(
    @SerializedName("ID")
    val id: Long,
    @SerializedName("UserID")
    val userId: Long,
    @SerializedName("UserNickName")
    val userNickName: String,
    @SerializedName("UserHeadImg")
    val userHeadImg: String?,
    @SerializedName("Status")
    val status: Int,
    @SerializedName("JoinMethod")
    val joinMethod: Int,
    @SerializedName("Source")
    val source: String,
    @SerializedName("CreateTime")
    val createTime: String,
    @SerializedName("InviterUserID")
    val inviterUserId: String? = null,
    @SerializedName("InviterNickname")
    val inviterNickname: String? = null
) : Parcelable
