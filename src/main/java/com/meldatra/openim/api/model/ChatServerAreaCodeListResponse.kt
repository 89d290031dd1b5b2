/*
 * Gson-mapped area code list reply, where areaCodes defaults to an empty list.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class ChatServerAreaCodeListResponse(
    @SerializedName("areaCodes") val areaCodes: List<String> = emptyList()
)
