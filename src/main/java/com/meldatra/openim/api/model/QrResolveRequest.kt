/*
 * Request body carrying the QR token to be resolved.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

data class QrResolveRequest(
  @SerializedName("token") val token: String,
)
