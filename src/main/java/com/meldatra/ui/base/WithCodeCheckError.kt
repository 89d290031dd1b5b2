/*
 * Emits one ErrorResult built from a throwable in the same way as asUiState, using the fixed text
 * when the converted message is empty.
 */
package com.meldatra.ui.base

import com.meldatra.ui.error.ErrorConverter
import kotlinx.coroutines.flow.FlowCollector

internal suspend inline fun FlowCollector<DataResult<Any?>>.emitError(e: Throwable) {
    val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.UNKNOWN)
    val message = appError.errMsg.takeIf { it.isNotEmpty() } ?: "網路錯誤"
    emit(DataResult.ErrorResult(message, data = null, errCode = appError.errCode, source = appError.source))
}
