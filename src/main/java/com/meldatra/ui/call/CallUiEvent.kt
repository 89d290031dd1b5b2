/*
 * Defines the one-shot events the call screen reacts to, some carrying an error message and code,
 * a termination reason or an optional signaling code.
 */
package com.meldatra.ui.call

import com.meldatra.core.call.domain.model.CallTerminationReason
import com.meldatra.ui.base.ErrSource

sealed class CallUiEvent {
    data class ShowError(val message: String, val errCode: Int, val source: ErrSource) :
        CallUiEvent()

    object Dismissed : CallUiEvent()
    object Hidden : CallUiEvent()
    object CallFull : CallUiEvent()
    data class ShowTermination(val reason: CallTerminationReason) : CallUiEvent()
    data class ShowSignalingError(val errCode: Int?) : CallUiEvent()
}
