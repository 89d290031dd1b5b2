/*
 * Wraps each flow value as an idle UiState; an upstream failure is logged and emitted as one final
 * error state.
 */
package com.meldatra.openim.bridge

import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiState
import com.meldatra.ui.error.ErrorConverter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import timber.log.Timber

// ── Flow → UiState Extension ─────────────────────────────────────────────

/**
 * V2 version: Uses ErrorConverter for error handling.
 */
fun <T> Flow<T>.asOpenIMUiStateV2(): Flow<UiState<T>> = this
    .map { UiState.idle(it) }
    .catch { e ->
        Timber.e(e, "asOpenIMUiStateV2 error")
        // Catch only handles upstream exceptions, so errors thrown by the collector still
        // propagate.
        emit(UiState.error(ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)))
    }
