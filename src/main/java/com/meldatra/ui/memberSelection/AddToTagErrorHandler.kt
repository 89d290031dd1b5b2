/*
 * Turns a failed add-to-tag call into an error result emitted on the view model's shared
 * _apiResponse flow.
 */
package com.meldatra.ui.memberSelection

import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.toAppErrorFromSource

/**
 * 標籤添加錯誤處理器
 *
 * 攔截添加至標籤 API 錯誤，發布失敗結果。
 */
class AddToTagErrorHandler(private val model: MemberSelectionViewModel) {
    suspend operator fun invoke(error: Throwable) {
        val appError = error.toAppErrorFromSource(ErrSource.CHAT_PORTAL)
        // A blank errMsg is replaced by a fixed fallback text, so the emitted error never carries
        // an empty message.
        model._apiResponse.emit(
            MemberSelectionOpResult.Error(
                message = appError.errMsg.ifEmpty { "添加到標籤失敗" },
                errCode = appError.errCode,
                source = appError.source
            )
        )
    }
}
