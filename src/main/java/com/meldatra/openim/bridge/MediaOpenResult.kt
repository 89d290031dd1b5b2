/*
 * Outcome of opening media: either an open response or a stop carrying a location string.
 */
package com.meldatra.openim.bridge

sealed interface MediaOpenResult {
  class Opened(val response: MediaHttpResponse) : MediaOpenResult
  class Stopped(val location: String) : MediaOpenResult
}
