package com.meldatra.core.core

import timber.log.Timber

/**
 * Called when app returns to foreground
 * Triggers refresh of business account config
 */
internal suspend fun VChatCore.Companion.refreshBusinessAccountConfigOnForeground() {
    // Errors are logged but don't propagate
    try {
        // These calls run in sequence, so the first throw skips every later refresh, including
        // quick replies.
        businessAccountRepository.refreshStatus()
        // Also refresh freeze config and entitlements in background
        businessAccountRepository.refreshConfig()
        businessAccountRepository.refreshMyLimits()
        // Also refresh quick reply tags and list
        quickReplyRepository.refreshOnForeground()
    } catch (e: Throwable) {
        Timber.w(e, "foreground business account refresh failed")
    }
}
