/*
 * Turns each chat-server response from the avatar upload flow into a DataResult on the view
 * model's _responseUploadHeadImg flow.
 */
package com.meldatra.ui.my

import com.meldatra.core.entity.kotlin.BaseResponseData
import com.meldatra.openim.api.model.ChatServerBaseResponse
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import kotlinx.coroutines.flow.FlowCollector

internal class HeadImgUploadCollector(
    private val model: MyViewModel
) : FlowCollector<ChatServerBaseResponse> {
    override suspend fun emit(value: ChatServerBaseResponse) {
        if (value.isSuccess) {
            // The response body is not forwarded; success carries an empty BaseResponseData.
            model._responseUploadHeadImg.emit(DataResult.SuccessResult(BaseResponseData()))
            // getUserInfo runs only after the success result is emitted; failures never call it.
            model.getUserInfo()
        } else {
            // The server's displayError and errCode pass through unchanged, with CHAT_PORTAL as
            // the source.
            model._responseUploadHeadImg.emit(
                DataResult.ErrorResult(
                    message = value.displayError,
                    errCode = value.errCode,
                    source = ErrSource.CHAT_PORTAL,
                )
            )
        }
    }
}
