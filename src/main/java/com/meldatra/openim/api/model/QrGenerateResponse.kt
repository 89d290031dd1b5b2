/*
 * Response body carrying the generated QR content string.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class QrGenerateResponse(
  @SerializedName("qrContent") val qrContent: String = "",
)
