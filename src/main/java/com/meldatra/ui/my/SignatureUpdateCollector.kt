/*
 * Turns each signature-update response into the view model's _updateUserSign state and, on
 * success, asks the model to reload user info.
 */
package com.meldatra.ui.my

import com.meldatra.core.entity.kotlin.BaseResponseData
import com.meldatra.openim.api.model.ChatServerBaseResponse
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector for signature update responses
 */
internal class SignatureUpdateCollector(private val model: MyViewModel) : FlowCollector<ChatServerBaseResponse> {
    override suspend fun emit(value: ChatServerBaseResponse) {
        handleSignatureResponse(value)
    }
    
    private suspend fun handleSignatureResponse(response: ChatServerBaseResponse) {
        // Success is published first, then getUserInfo reloads user info.
        if (response.isSuccess) {
            // Success carries an empty BaseResponseData, so the new signature itself is not part
            // of the result.
            model._updateUserSign.value = DataResult.SuccessResult(BaseResponseData())
            model.getUserInfo()
        } else {
            // On failure no reload happens, and the source is fixed to CHAT_PORTAL rather than
            // taken from the response.
            model._updateUserSign.value = DataResult.ErrorResult(
                message = response.displayError,
                errCode = response.errCode,
                source = ErrSource.CHAT_PORTAL
            )
        }
    }
}
