/*
 * Turns a value flow into a DataResult stream and holds screen state whose flags are derived from
 * its data, loading state and error.
 */
package com.meldatra.ui.base

import com.meldatra.ui.error.ErrorConverter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.flow.onStart
import timber.log.Timber

/**
 * Emits Idle first, then one SuccessResult per value; a flow that completes with no values emits
 * Loading, and an upstream exception ends the stream with a single ErrorResult.
 */
fun <T> Flow<T>.asUiState(): Flow<DataResult<T>> =
    this
        .map<T, DataResult<T>> { DataResult.SuccessResult(it) }
        .onEmpty { emit(DataResult.Loading) }
        .onStart { emit(DataResult.Idle) }
        .catch { e ->
            Timber.d(e, "asUiState: 發生錯誤")
            val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.UNKNOWN)
            // An empty converted message falls back to the fixed text.
            val message = appError.errMsg.takeIf { it.isNotEmpty() } ?: "網路錯誤"
            emit(DataResult.ErrorResult(message, errCode = appError.errCode, source = appError.source))
        }

data class UiState<T>(
    val data: T? = null,
    val loadingState: LoadingState = LoadingState.Idle,
    val error: UiError? = null
) {
    val hasData: Boolean
        get() = data != null
    
    val hasError: Boolean
        get() = error != null
    
    /**
     * While data is already present, a Loading state still reads false here.
     */
    val isLoading: Boolean
        get() = loadingState == LoadingState.Loading && data == null
    
    companion object {
        fun <T> empty(): UiState<T> = UiState()
        
        fun <T> loading(data: T? = null): UiState<T> = UiState(data, LoadingState.Loading)
        
        fun <T> idle(data: T?): UiState<T> = UiState(data, LoadingState.Idle)

        fun <T> success(data: T): UiState<T> = UiState(data, LoadingState.Idle)
        
        fun <T> error(error: UiError, data: T? = null): UiState<T> = UiState(data, LoadingState.Idle, error)
    }
    
}
