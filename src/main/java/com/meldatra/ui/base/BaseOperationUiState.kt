package com.meldatra.ui.base

import com.meldatra.core.entity.kotlin.BaseResponseData

/**
 * Result of a one-off operation: done with the server's message, or failed with its error.
 */
sealed class BaseOperationUiState {
    data class Success(val message: String = "") : BaseOperationUiState()
    data class Error(val error: UiError) : BaseOperationUiState()
}

fun BaseResponseData.toUiState(): BaseOperationUiState =
    if (isSuccess) {
        BaseOperationUiState.Success(msg.orEmpty())
    } else {
        BaseOperationUiState.Error(UiError(errCode = code, errMsg = msg.orEmpty(), source = ErrSource.OPENIM_SDK))
    }
