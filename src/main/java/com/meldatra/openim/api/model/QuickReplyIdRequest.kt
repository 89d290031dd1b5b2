/*
 * Request that names one quick reply by id, with the revision the caller expects.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class QuickReplyIdRequest(
    @SerializedName("expectedRevision") val expectedRevision: Long,
    @SerializedName("id") val id: String
)
