/*
 * Image bytes come from a cached stream or a remote response.
 */
package com.meldatra.openim.bridge

import java.io.InputStream

sealed interface ChatImageData {
    class Cached(val stream: InputStream) : ChatImageData
    class Remote(val response: MediaHttpResponse) : ChatImageData
}
