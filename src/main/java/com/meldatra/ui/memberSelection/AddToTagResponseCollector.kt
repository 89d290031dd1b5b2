/*
 * Maps each add-to-tag response to a success or error result on the view model's _apiResponse
 * flow, choosing the branch by the response's isSuccess flag.
 */
package com.meldatra.ui.memberSelection

import com.meldatra.openim.api.model.ChatServerBaseResponse
import com.meldatra.ui.base.ErrSource
import kotlinx.coroutines.flow.FlowCollector

/**
 * 標籤添加收集器
 *
 * 從 API 接收標籤添加操作的結果，更新 _apiResponse Flow。
 */
class AddToTagResponseCollector(private val model: MemberSelectionViewModel) : FlowCollector<ChatServerBaseResponse> {
    override suspend fun emit(value: ChatServerBaseResponse) {
        if (value.isSuccess) {
            // The success result reuses displayError as its message text.
            model._apiResponse.emit(
                MemberSelectionOpResult.Success(
                    message = value.displayError
                )
            )
        } else {
            // Failures keep the server errCode and are always attributed to the chat portal
            // source.
            model._apiResponse.emit(
                MemberSelectionOpResult.Error(
                    message = value.displayError,
                    errCode = value.errCode,
                    source = ErrSource.CHAT_PORTAL,
                )
            )
        }
    }
}
