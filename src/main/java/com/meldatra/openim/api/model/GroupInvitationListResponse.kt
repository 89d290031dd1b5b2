package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * 群邀请列表响应. `total` 是命中的全集大小, `items` 是当前页.
 */
data class GroupInvitationListResponse(
    @SerializedName("total") val total: Int = 0,
    @SerializedName("items") val items: List<GroupInvitationDto> = emptyList(),
)
