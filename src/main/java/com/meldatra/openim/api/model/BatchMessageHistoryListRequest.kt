/*
 * Request body that wraps a single Pagination object under the key pagination to ask for one page
 * of histories.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class BatchMessageHistoryListRequest(
    @SerializedName("pagination")
    val pagination: Pagination
)
