/*
 * Checks the companion's call repository once at logout and terminates its current call only when
 * that snapshot is non-null.
 */
package com.meldatra.core.core

import timber.log.Timber

/**
 * 登出清理通話狀態
 *
 * Note:
 * - 若當前有進行中的通話（call != null），一併我方結束
 * - 失敗只記錄，不中斷登出流程
 */
internal suspend fun VChatCore.Companion.clearActiveCallOnLogout() {
    try {
        val callRepo = callRepository
        val currentCall = callRepo.currentCall.value
        if (currentCall != null) {
            Timber.d("onLogout: 清理進行中的通話")
            callRepo.terminateCall(null)
        }
    } catch (e: Exception) {
        // Only Exception is caught, so Errors still reach the caller.
        Timber.w(e, "onLogout: 清理通話失敗")
    }
}
