package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * 创建群邀请请求
 */
data class CreateGroupInvitationRequest(
    @SerializedName("groupID")
    val groupID: String,
    
    @SerializedName("inviteeUserIDs")
    val inviteeUserIDs: List<String>
)
