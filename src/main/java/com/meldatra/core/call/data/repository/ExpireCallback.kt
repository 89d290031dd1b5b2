package com.meldatra.core.call.data.repository

/**
 * Ends an expired call, swallowing errors.
 */
internal object ExpireCallback {
    suspend fun endExpiredCall(impl: CallRepositoryImpl) {
        // Failures are logged, not rethrown, so the expiry caller keeps running.
        try {
            impl.endCall()
        } catch (e: Exception) {
            timber.log.Timber.e(e, "自動結束到期通話失敗")
        }
    }
}
