package com.meldatra.core.call.data.repository

/**
 * Runs the call-timeout handling of [CallRepositoryImpl].
 */
internal object TimeoutCallback {
    suspend fun onTimeout(impl: CallRepositoryImpl) {
        // Unlike ExpireCallback, errors from onCallTimeout propagate to the caller.
        impl.onCallTimeout()
    }
}
