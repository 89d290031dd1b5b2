/*
 * Maps each QR-generation response to one DataResult: the QR content on success, or an ErrorResult
 * otherwise.
 */
package com.meldatra.ui.my

import com.meldatra.openim.api.model.ChatServerDataResponse
import com.meldatra.openim.api.model.QrGenerateResponse
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector that maps QR code generation response to DataResult
 */
class QrCodeMapper(private val collector: FlowCollector<DataResult<*>>) : FlowCollector<ChatServerDataResponse<QrGenerateResponse>> {
    override suspend fun emit(value: ChatServerDataResponse<QrGenerateResponse>) {
        // Both conditions are needed. For example, a response with isSuccess true but null data
        // becomes an ErrorResult with that response's displayError and errCode.
        val result = if (value.isSuccess && value.data != null) {
            DataResult.SuccessResult((value.data as QrGenerateResponse).qrContent)
        } else {
            DataResult.ErrorResult(message = value.displayError, errCode = value.errCode, source = ErrSource.CHAT_PORTAL)
        }
        collector.emit(result)
    }
}
