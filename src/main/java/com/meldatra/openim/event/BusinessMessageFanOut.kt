package com.meldatra.openim.event

import timber.log.Timber

/**
 * Fans a business message out to every handler.
 *
 * Each handler is isolated: a throwing handler is logged and does not prevent the remaining
 * handlers from receiving the same message.
 */
internal fun fanOutBusinessMessage(handlers: List<(String) -> Unit>): (String) -> Unit = { json ->
    handlers.forEach { handler ->
        runCatching { handler(json) }
            .onFailure { Timber.w(it, "Business message handler failed") }
    }
}
