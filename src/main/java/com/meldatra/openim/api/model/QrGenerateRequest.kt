/*
 * Request body naming the QR type and an optional target ID.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class QrGenerateRequest(
  @SerializedName("type") val type: String,
  @SerializedName("targetID") val targetID: String? = null,
)
