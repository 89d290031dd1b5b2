package com.meldatra.ui.base

import com.meldatra.ui.error.ErrorConverter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.flow.onStart
import timber.log.Timber

/**
 * Collectors always see Idle first. A flow that completes without values ends on Loading, never a
 * success.
 */
fun <T> Flow<T>.asUiState(): Flow<DataResult<T>> =
    this
        .map<T, DataResult<T>> { DataResult.SuccessResult(it) }
        .onEmpty { emit(DataResult.Loading) }
        .onStart { emit(DataResult.Idle) }
        .catch { e ->
            Timber.d(e, "asUiState: 發生錯誤")
            val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.UNKNOWN)
            // An empty errMsg falls back to the default network-error text.
            val message = appError.errMsg.takeIf { it.isNotEmpty() } ?: "網路錯誤"
            emit(DataResult.ErrorResult(message, errCode = appError.errCode, source = appError.source))
        }
