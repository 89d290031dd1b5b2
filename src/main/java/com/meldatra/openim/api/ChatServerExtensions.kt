/*
 * Turns flows of chat server responses into UI result flows. Each response becomes either a
 * success or an error tagged with the chat portal source. The DataResult variants emit Idle first,
 * and emit Loading only when the upstream completes without any item. On an upstream exception
 * they log it, emit one ErrorResult built from toAppErrorFromSource, and end the flow. The UiState
 * V2 variants emit no Idle or Loading, so an empty upstream yields nothing, and they build errors
 * from a ChatPortalException's fields or from defaults.
 */
package com.meldatra.openim.api

import com.meldatra.openim.api.model.ChatServerBaseResponse
import com.meldatra.openim.api.model.ChatServerDataResponse
import com.meldatra.openim.bridge.ChatPortalException
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.base.UiState
import com.meldatra.ui.error.toAppErrorFromSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.flow.onStart
import timber.log.Timber

/**
 * 统一错误处理扩展：将 [ChatServerBaseResponse] 中的业务失败码转换为 [DataResult] 错误状态。
 */
fun Flow<ChatServerBaseResponse>.asChatServerBaseUiState(): Flow<DataResult<Any>> =
    map { response ->
        if (response.isSuccess) {
            // The whole response is wrapped and typed as Any, so collectors must cast it to read
            // its fields.
            DataResult.SuccessResult(response)
        } else {
            // A failed business response reaches the UI as a value rather than an exception, so
            // the flow keeps delivering later responses.
            DataResult.ErrorResult(
                message = response.displayError,
                errCode = response.errCode,
                source = ErrSource.CHAT_PORTAL,
            )
        }
    }.onEmpty { emit(DataResult.Loading) }
        .onStart { emit(DataResult.Idle) }
        .catch { throwable ->
            Timber.e(throwable, "asChatServerBaseUiState error")
            // Because catch comes after onStart and onEmpty, it also handles anything thrown
            // there. After this single emit the flow completes, so no further responses arrive. An
            // empty errMsg is replaced with "Unknown error".
            val appError = throwable.toAppErrorFromSource(ErrSource.CHAT_PORTAL)
            emit(
                DataResult.ErrorResult(
                    message = appError.errMsg.ifEmpty { "Unknown error" },
                    errCode = appError.errCode,
                    source = appError.source,
                ),
            )
        }

/**
 * 新版 UiState 版本。
 */
fun Flow<ChatServerBaseResponse>.asChatServerBaseUiStateV2(): Flow<UiState<ChatServerBaseResponse>> =
    map { response ->
        if (response.isSuccess) {
            // Unlike the DataResult version, nothing is emitted before the first response arrives.
            UiState.success(response)
        } else {
            UiState.error(
                UiError(
                    errCode = response.errCode,
                    errMsg = response.displayError,
                    source = ErrSource.CHAT_PORTAL
                )
            )
        }
    }.catch { throwable ->
        Timber.e(throwable, "asChatServerBaseUiStateV2 error")
        // Any throwable that is not a ChatPortalException gets error code -1; for example, an
        // IOException yields -1.
        val errCode = (throwable as? ChatPortalException)?.errCode ?: -1
        // The message falls back in order: the ChatPortalException's errMsg, then the throwable's
        // own message, then "Unknown error". The throwable itself is kept as the cause.
        val errMsg = (throwable as? ChatPortalException)?.errMsg ?: (throwable.message ?: "Unknown error")
        emit(
            UiState.error(
                UiError(
                    errCode = errCode,
                    errMsg = errMsg,
                    source = ErrSource.CHAT_PORTAL,
                    cause = throwable
                )
            )
        )
    }

/**
 * 适配泛型数据响应，将 [ChatServerDataResponse] 转换为 [DataResult]。
 */
fun <T : Any> Flow<ChatServerDataResponse<T>>.asChatServerDataUiState(): Flow<DataResult<T>> =
    map { response ->
        val data = response.data
        // A successful response with null data counts as an error. For example, isSuccess true
        // with data null emits an ErrorResult carrying the response's errCode and displayError, so
        // SuccessResult always holds a non-null T.
        if (response.isSuccess && data != null) {
            DataResult.SuccessResult(data)
        } else {
            DataResult.ErrorResult(
                message = response.displayError,
                errCode = response.errCode,
                source = ErrSource.CHAT_PORTAL,
            )
        }
    }.onEmpty { emit(DataResult.Loading) }
        .onStart { emit(DataResult.Idle) }
        .catch { throwable ->
            Timber.e(throwable, "asChatServerDataUiState error")
            // Recovery works as in the base variant: one ErrorResult, then completion.
            val appError = throwable.toAppErrorFromSource(ErrSource.CHAT_PORTAL)
            emit(
                DataResult.ErrorResult(
                    message = appError.errMsg.ifEmpty { "Unknown error" },
                    errCode = appError.errCode,
                    source = appError.source,
                ),
            )
        }

/**
 * 新版泛型 UiState 版本，直接输出 [com.meldatra.ui.base.UiState]。
 */
fun <T : Any> Flow<ChatServerDataResponse<T>>.asChatServerDataUiStateV2(): Flow<UiState<T>> =
    map { response ->
        val data = response.data
        // The same null-data rule applies here, so UiState.success never wraps null.
        if (response.isSuccess && data != null) {
            UiState.success(data)
        } else {
            UiState.error(
                UiError(
                    errCode = response.errCode,
                    errMsg = response.displayError,
                    source = ErrSource.CHAT_PORTAL
                )
            )
        }
    }.catch { throwable ->
        Timber.e(throwable, "asChatServerDataUiStateV2 error")
        // The fallbacks for code and message match the base V2 variant, with -1 for non-portal
        // throwables.
        val errCode = (throwable as? ChatPortalException)?.errCode ?: -1
        val errMsg = (throwable as? ChatPortalException)?.errMsg ?: (throwable.message ?: "Unknown error")
        emit(
            UiState.error(
                UiError(
                    errCode = errCode,
                    errMsg = errMsg,
                    source = ErrSource.CHAT_PORTAL,
                    cause = throwable
                )
            )
        )
    }
