/*
 * Shares a cancel flag with the upstream HTTP call: cancel aborts the attached call, a call
 * attached after cancellation is aborted at once, and check turns the flag into an
 * InterruptedIOException.
 */
package com.meldatra.openim.bridge

import java.io.InterruptedIOException
import okhttp3.Call

/** Binds local consumer termination to the concrete upstream call. */
class MediaRequestCancellation {
    private var call: Call? = null
    @Volatile
    var isCancelled = false
        private set

    @Synchronized
    internal fun attach(value: Call) {
        call = value
        if (isCancelled) value.cancel()
    }

    @Synchronized
    fun cancel() {
        isCancelled = true
        call?.cancel()
    }

    @Throws(InterruptedIOException::class)
    internal fun check() {
        if (isCancelled) throw InterruptedIOException("Media request cancelled")
    }
}
