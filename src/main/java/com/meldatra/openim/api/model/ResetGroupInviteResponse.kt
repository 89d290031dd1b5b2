/*
 * Response carrying QR content after an invite reset, null if absent.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class ResetGroupInviteResponse(
    @SerializedName("qrContent")
    val qrContent: String? = null
)
