/*
 * Pairs a media I/O error with the attempted URL and optional domain type.
 */
package com.meldatra.openim.bridge

import okhttp3.HttpUrl
import java.io.IOException

class MediaFailure(
  val domainType: String?,
  val attempted: HttpUrl,
  val error: IOException,
)
