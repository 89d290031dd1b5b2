/*
 * Request body naming, by groupID, the group whose invite is reset.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class ResetGroupInviteRequest(
    @SerializedName("groupID")
    val groupID: String
)
