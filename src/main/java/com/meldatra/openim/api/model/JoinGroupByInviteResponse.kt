/*
 * Gson reply whose groupID and joinStatus are both nullable, staying null when absent.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class JoinGroupByInviteResponse(
    @SerializedName("groupID") val groupID: String? = null,
    @SerializedName("joinStatus") val joinStatus: String? = null,
)
