package com.meldatra.openim.client

import io.openim.android.sdk.listener.OnBase
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope
import timber.log.Timber

/**
 * Converts a native callback into a one-shot result. A failed request or a failed
 * invocation yields `false` with an empty payload.
 */
internal suspend fun OpenIMClientManager.awaitRecoveryCallback(
    invoke: (OnBase<String>) -> Unit,
): Pair<Boolean, String> = coroutineScope {
    // CompletableDeferred keeps only its first completion, so a late or repeated native callback
    // cannot change the result already delivered.
    val result = CompletableDeferred<Pair<Boolean, String>>()
    val callback = object : OnBase<String> {
        override fun onError(code: Int, error: String?) {
            Timber.w("IM491 native recovery request failed code=%d", code)
            result.complete(false to "")
        }

        override fun onSuccess(data: String?) {
            result.complete(true to data.orEmpty())
        }
    }

    try {
        invoke(callback)
    } catch (failure: Throwable) {
        Timber.w(failure, "IM491 native recovery invocation failed")
        result.complete(false to "")
    }
    // No timeout here: if the SDK never calls back, this suspends until the caller is cancelled.
    result.await()
}
