/*
 * Request body that lists the batch-send history IDs to delete under the key historyIDs.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class BatchMessageDeleteHistoryRequest(
    @SerializedName("historyIDs")
    val historyIDs: List<String>
)
