/*
 * Applies a tag member limit response to the view model's _tagMemberLimit state and to CacheUtils,
 * keeping the two equal.
 */
package com.meldatra.ui.memberSelection

import com.meldatra.core.entity.kotlin.ResponseTagInfo
import com.meldatra.core.utils.CacheUtils
import com.meldatra.openim.api.model.ChatServerDataResponse
import kotlinx.coroutines.flow.FlowCollector

/**
 * 標籤上限收集器
 *
 * 從 API 接收響應後，解析 tagMemberLimit 並儲存至 MutableStateFlow
 * 及 CacheUtils。
 */
class TagMemberLimitResponseCollector(private val model: MemberSelectionViewModel) : FlowCollector<ChatServerDataResponse<ResponseTagInfo>> {
    override suspend fun emit(value: ChatServerDataResponse<ResponseTagInfo>) {
        if (value.isSuccess) {
            // When the data chain yields null, 500 is used. This matches the failure branch and
            // TagMemberLimitErrorHandler.
            val limit = value.data?.tagMemberLimit ?: 500
            model._tagMemberLimit.value = limit
            CacheUtils.setTagMemberLimit(limit)
        } else {
            model._tagMemberLimit.value = 500  // 預設值
            CacheUtils.setTagMemberLimit(500)
        }
    }
}
