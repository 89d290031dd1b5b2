/*
 * Handles a failed tag member limit request by logging a warning and setting 500 as the limit, in
 * both the view model state and CacheUtils.
 */
package com.meldatra.ui.memberSelection

import com.meldatra.core.utils.CacheUtils
import timber.log.Timber

/**
 * 標籤上限錯誤處理器
 *
 * 攔截 API 錯誤，使用預設值 500 繼續運作。
 */
class TagMemberLimitErrorHandler(private val model: MemberSelectionViewModel) {
    suspend operator fun invoke(error: Throwable) {
        Timber.w(error, "Failed to get tag member limit from API, using default")
        model._tagMemberLimit.value = 500  // 出錯時使用預設值
        CacheUtils.setTagMemberLimit(500)
    }
}
