/*
 * Holds a friend-detail payload that Gson fills from the capitalized JSON keys in the annotations.
 */
package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

/**
 * The group list, tag list and upgrade message are nullable, so callers must handle their absence.
 */
data class FriendDetailResponse(
    @SerializedName("FriendInfo")
    val friendInfo: FriendInfo,
    @SerializedName("CommonGroup")
    val commonGroup: List<CommonGroup>? = null,
    @SerializedName("CommonGroupCount")
    val commonGroupCount: Int,
    @SerializedName("UpgradeMessage")
    val upgradeMessage: String? = null,
    @SerializedName("TagInfo")
    val tagInfo: List<TagInfo>? = null
) : BaseResponseData()
