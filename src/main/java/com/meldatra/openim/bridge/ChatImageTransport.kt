/*
 * Opens a media URL, letting inspector return a RedirectDecision for each HttpUrl it receives.
 */
package com.meldatra.openim.bridge

import okhttp3.HttpUrl

internal fun interface ChatImageTransport {
    fun open(
        url: String,
        skipUrlResolve: Boolean,
        cancellation: MediaRequestCancellation,
        inspector: (HttpUrl) -> RedirectDecision
    ): MediaOpenResult
}
