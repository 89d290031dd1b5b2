/*
 * Outcome of a quick reply operation: only Success carries a snapshot, while Invalid and Failed
 * carry a UiError.
 */
package com.meldatra.core.repository.contract

import com.meldatra.ui.base.UiError

sealed interface QuickReplyResult {
    data class Success(val snapshot: QuickReplySnapshot) : QuickReplyResult

    data object Conflict : QuickReplyResult
    data object Stale : QuickReplyResult
    data object LimitReached : QuickReplyResult
    data object Unavailable : QuickReplyResult

    /**
     * reason is nullable, but error is always present.
     */
    data class Invalid(val reason: QuickReplyInvalidReason?, val error: UiError) : QuickReplyResult
    data class Failed(val error: UiError) : QuickReplyResult
}
