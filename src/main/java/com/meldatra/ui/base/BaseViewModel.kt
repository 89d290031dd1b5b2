/*
 * Shared base for screen view models that turns thrown errors into one-shot UI events or error
 * states, and runs coroutines that catch their own failures. launchSafe passes each caught error
 * to handleError. handleError records a Sentry breadcrumb and then calls the caller's handler.
 * setErrorState builds a handler of that kind.
 */
package com.meldatra.ui.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.openim.bridge.ChatPortalException
import com.meldatra.ui.error.ErrorConverter
import io.sentry.Breadcrumb
import io.sentry.Sentry
import io.sentry.SentryLevel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

abstract class BaseViewModel : ViewModel() {

    /**
     * With replay 0, an event emitted while nothing collects is dropped and never delivered later.
     * The one-slot extra buffer lets emit return without waiting while a single event is pending.
     */
    private val _uiEvent = MutableSharedFlow<UiEvent>(
        replay = 0,
        extraBufferCapacity = 1,
    )
    val uiEvent: SharedFlow<UiEvent> = _uiEvent.asSharedFlow()

    suspend fun emitEvent(event: UiEvent) {
        _uiEvent.emit(event)
    }

    fun emitErrorDialog(throwable: Throwable) {
        // Only ChatPortalException carries a code; any other throwable reports -1.
        val code = (throwable as? ChatPortalException)?.errCode ?: -1
        // The message falls back to the throwable's own message, then to an empty string.
        val message = (throwable as? ChatPortalException)?.errMsg
            ?: throwable.message
            ?: ""
        viewModelScope.launch {
            emitEvent(UiEvent.ErrorDialogEvent(errCode = code, errMsg = message))
        }
    }

    fun emitErrorToast(throwable: Throwable) {
        val message = (throwable as? ChatPortalException)?.errMsg
            ?: throwable.message
            ?: "Unknown error"
        viewModelScope.launch {
            emitEvent(UiEvent.ToastEvent(message = message, isError = true))
        }
    }

    /**
     * Open so a subclass can map errors its own way; setErrorState uses it to build the error
     * state.
     */
    open fun toUiError(throwable: Throwable): UiError =
        ErrorConverter.toAppErrorFromSource(throwable)

    open fun handleError(
        throwable: Throwable,
        customHandler: ((Throwable) -> Unit)? = null
    ) {
        // A breadcrumb is added for every error, tagged with its code and the concrete view
        // model's class name.
        val code = (throwable as? ChatPortalException)?.errCode ?: -1
        Sentry.addBreadcrumb(Breadcrumb().apply {
            category = "ui-error"
            message = "errCode=$code VM=${this@BaseViewModel::class.simpleName}"
            level = SentryLevel.WARNING
        })
        customHandler?.invoke(throwable)
    }

    fun launchSafe(
        onError: ((Throwable) -> Unit)? = null,
        block: suspend CoroutineScope.() -> Unit
    ): Job = viewModelScope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // With no caller handler the full exception goes to Sentry; with one, only the
            // breadcrumb is recorded.
            if (onError == null) Sentry.captureException(e)
            handleError(e, onError)
        }
    }

    /**
     * The previous data is kept, so the screen can keep showing it beside the error.
     */
    fun <T> setErrorState(
        state: MutableStateFlow<UiState<T>>
    ): (Throwable) -> Unit = { e ->
        val current = state.value
        state.value = UiState.error(
            error = toUiError(e),
            data = current.data,
        )
    }
}
