/*
 * Gson request body carrying the user IDs to query under the JSON key userIDs.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class BusinessBadgeQueryRequest(
    @SerializedName("userIDs") val userIDs: List<String>
)
