/*
 * Adapts a stream of QR-generation responses into DataResult values.
 */
package com.meldatra.ui.my

import com.meldatra.openim.api.model.ChatServerDataResponse
import com.meldatra.openim.api.model.QrGenerateResponse
import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Custom Flow implementation for QR code generation
 */
class QrCodeFlow(private val flow: Flow<ChatServerDataResponse<QrGenerateResponse>>) : Flow<DataResult<*>> {
    override suspend fun collect(collector: FlowCollector<DataResult<*>>) {
        // Each collect runs the upstream once through a fresh QrCodeMapper, so every response
        // yields exactly one DataResult downstream.
        flow.collect(QrCodeMapper(collector))
    }
}
