/*
 * Request body that orders quick-reply ids, tagged with the revision the client expects.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class QuickReplyReorderRequest(
    @SerializedName("expectedRevision") val expectedRevision: Long,
    @SerializedName("orderedIds") val orderedIds: List<String>
)
