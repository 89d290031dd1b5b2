package com.meldatra.openim.api.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

// Keys absent from the JSON deserialize as null. sentryLineSampling is kept as an untyped JsonElement.
data class AppConfigResponse(
    @SerializedName("allowMemberCreateGroup") val allowMemberCreateGroup: Boolean? = null,
    @SerializedName("showPartnershipInquiry") val showPartnershipInquiry: Boolean? = null,
    @SerializedName("partnershipInquiryUrl") val partnershipInquiryUrl: String? = null,
    @SerializedName("allowMessageSearch") val allowMessageSearch: Boolean? = null,
    @SerializedName("allowGroupMemberAddFriend") val allowGroupMemberAddFriend: Boolean? = null,
    @SerializedName("sentryLineSampling") val sentryLineSampling: JsonElement? = null,
)
