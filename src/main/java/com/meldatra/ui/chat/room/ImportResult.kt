/*
 * Outcomes of importing one item: success, duplicate, limit reached, format or size rejection,
 * unreadable source, or a failure carrying an error code and its source.
 */
package com.meldatra.ui.chat.room

import com.meldatra.ui.base.ErrSource

sealed interface ImportResult {
    data object Success : ImportResult
    data object AlreadyAdded : ImportResult
    data class LimitReached(val limit: Int) : ImportResult
    data object UnsupportedFormat : ImportResult
    data class TooLarge(val limitMb: Int) : ImportResult
    data object SourceUnreadable : ImportResult
    data class Failed(
        val errCode: Int,
        val source: ErrSource,
        val allowPartnershipQuota: Boolean = false
    ) : ImportResult
}
