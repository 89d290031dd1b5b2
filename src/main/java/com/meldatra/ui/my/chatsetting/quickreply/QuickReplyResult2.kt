/*
 * Lists the outcomes of quick reply operations as a sealed interface, so a when over
 * QuickReplyResult2 can be exhaustive. Objects carry no data, while the data classes carry a
 * UiError, the latest item or attachment details.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import com.meldatra.core.repository.contract.QuickReplyItem
import com.meldatra.ui.base.UiError

sealed interface QuickReplyResult2 {
    data object OrderSaved : QuickReplyResult2
    data object ItemDeleted : QuickReplyResult2
    data object CategorySaved : QuickReplyResult2
    data object CategoryDeleted : QuickReplyResult2
    /**
     * latest is nullable, so a receiver must handle a result that carries no item.
     */
    data class LatestContent(val latest: QuickReplyItem?) : QuickReplyResult2
    data class NeedsRefetch(val error: UiError) : QuickReplyResult2
    data class SaveFailed(val error: UiError) : QuickReplyResult2
    data object RefetchFailed : QuickReplyResult2
    data object Conflict : QuickReplyResult2
    data class Invalid(val error: UiError) : QuickReplyResult2
    data object DraftSaved : QuickReplyResult2
    data object LimitReached : QuickReplyResult2
    data class AttachmentTooLarge(val isImage: Boolean, val maxBytes: Long) : QuickReplyResult2
    data object UploadFailed : QuickReplyResult2
    data object Leave : QuickReplyResult2
    data class ShowError(val error: UiError) : QuickReplyResult2
}
