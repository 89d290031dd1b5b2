/*
 * Response whose "Data" JSON array Gson maps to TagMember entries.
 */
package com.meldatra.core.entity.kotlin

import com.google.gson.annotations.SerializedName

data class TagMemberResponse(
    @SerializedName("Data") val data: List<TagMember>
) : BaseResponseData()
