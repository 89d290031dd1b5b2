/*
 * Tag list response read from the Tags key, with a TagMemberLimit that defaults to 500 and an
 * optional UpgradeMessage; every field is nullable.
 */
package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

data class ResponseTagInfo(
    @SerializedName("Tags")
    val tags: List<ResponseTagItem>? = null,

    @SerializedName("TagMemberLimit")
    val tagMemberLimit: Int? = 500,

    @SerializedName("UpgradeMessage")
    val upgradeMessage: String? = null
)
