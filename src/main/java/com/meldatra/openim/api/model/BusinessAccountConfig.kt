/*
 * Gson-mapped business account settings: optional member and business limits, plus chat, call and
 * kick-purge flags.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * An absent elevateInBusinessChat reads as false, while the other flags stay null, which keeps
 * them distinct from false.
 */
data class BusinessAccountConfig(
    @SerializedName("memberLimits") val memberLimits: AccountLimits? = null,
    @SerializedName("businessLimits") val businessLimits: AccountLimits? = null,
    @SerializedName("elevateInBusinessChat") val elevateInBusinessChat: Boolean = false,
    @SerializedName("allowVoiceCall") val allowVoiceCall: Boolean? = null,
    @SerializedName("allowKickPurge") val allowKickPurge: Boolean? = null
)
