/*
 * Wraps an OkHttp response plus an opened body stream; status, URL, length and headers are read
 * live from the response.
 */
package com.meldatra.openim.bridge

import okhttp3.Response
import java.io.Closeable
import java.io.InputStream

class MediaHttpResponse(
  private val response: Response,
  val stream: InputStream,
  private val onClose: () -> Unit,
) : Closeable {
  val statusCode: Int get() = response.code
  val url: String get() = response.request.url.toString()
  /**
   * The value is -1 when there is no body or the length is unknown.
   */
  val contentLength: Long get() = response.body?.contentLength() ?: -1L
  val headers: Map<String, List<String>> get() = response.headers.toMultimap()
  fun header(name: String): String? = response.header(name)
  /**
   * The hook runs before the response is closed.
   */
  override fun close() { onClose.invoke(); response.close() }
}
