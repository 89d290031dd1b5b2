package com.meldatra.ui.auth.login

import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiEvent
import com.meldatra.ui.base.UiState
import com.meldatra.ui.error.ErrorConverter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow

internal class LoginRunAuth(
    private val block: suspend () -> Unit,
    private val model: LoginViewModel,
    private val request: AuthFlowSession.AuthRequest,
    private val clearOnFailure: Boolean,
    private val flow: MutableStateFlow<UiState<Any?>>,
) {
    suspend fun run() {
        try {
            block()
        } catch (cause: CancellationException) {
            throw cause
        } catch (error: Exception) {
            // Errors from a superseded request are dropped silently.
            if (!model.authSession.isCurrent(request)) {
                return
            }
            if (clearOnFailure) {
                model.authSession.clearPendingVerification()
            }
            val appError = ErrorConverter.toAppErrorFromSource(error, ErrSource.CHAT_PORTAL)
            // An unknown error code (-1) is reported as 501
            val errorCode = if (appError.errCode == -1) 501 else appError.errCode
            flow.value = UiState.error(model.authError(errorCode))
            // Only these three flows show a toast, while the others report through their state
            // alone.
            if (flow === model._uiStateRegister ||
                flow === model._uiStateSendPhone ||
                flow === model._uiStateSendRegisterPhone
            ) {
                model.emitEvent(UiEvent.ToastEvent("", errorCode, true))
            }
        } finally {
            // This also covers a block that set an error on the flow without throwing.
            if (model.authSession.isCurrent(request) && clearOnFailure && flow.value.error != null) {
                model.authSession.clearPendingVerification()
            }
            // The operation is released on every path, including cancellation.
            model.authSession.releaseOperation(request)
        }
    }
}
