/*
 * Turns a thrown failure into an ErrorResult and emits it into the supplied collector, where
 * ordinary QR results also go.
 */
package com.meldatra.ui.my

import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits a QR code error result for a failed flow
 */
internal class MyQRCodeErrorHandler {
    suspend operator fun invoke(collector: FlowCollector<DataResult<*>>, throwable: Throwable) {
        val error = ErrorConverter.toAppErrorFromSource(throwable, ErrSource.CHAT_PORTAL)
        // Message, code and source are all copied from the converted error, so the source is
        // whatever the converter set.
        val failureResult = DataResult.ErrorResult(message = error.errMsg, errCode = error.errCode, source = error.source)
        collector.emit(failureResult)
    }
}
