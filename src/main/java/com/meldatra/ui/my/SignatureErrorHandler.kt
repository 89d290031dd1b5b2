/*
 * Records a failed signature update in the view model's _updateUserSign state.
 */
package com.meldatra.ui.my

import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import kotlinx.coroutines.flow.FlowCollector

/**
 * Publishes signature update errors
 */
internal class SignatureErrorHandler(private val model: MyViewModel) {
    /**
     * The collector is unused, so nothing is emitted downstream and observers see the error only
     * through _updateUserSign.
     */
    suspend operator fun invoke(collector: FlowCollector<Any?>, throwable: Throwable) {
        val appError = ErrorConverter.toAppErrorFromSource(throwable, ErrSource.CHAT_PORTAL)
        model._updateUserSign.value = DataResult.ErrorResult(
            message = appError.errMsg,
            errCode = appError.errCode,
            source = appError.source
        )
    }
}
