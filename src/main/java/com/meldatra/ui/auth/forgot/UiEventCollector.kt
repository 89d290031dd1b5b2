/*
 * Turns one-off UiEvents into snackbars for the fragment. Only ToastEvent produces output, always
 * as an error snackbar. Every other event is ignored.
 */
package com.meldatra.ui.auth.forgot

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiEvent
import kotlinx.coroutines.flow.FlowCollector

class UiEventCollector(private val fragment: ForgotPasswordFragment) : FlowCollector<UiEvent> {
    override suspend fun emit(value: UiEvent) {
        when (value) {
            is UiEvent.ToastEvent -> {
                SnackbarToaster.showToast(
                    fragment.requireContext(),
                    if (value.errCode != -1) {
                        fragment.errCodeMapper.resolve(fragment.requireContext(), value.errCode, value.message, ErrSource.CHAT_PORTAL)
                    } else {
                        value.message
                    },
                    type = SnackType.ERROR
                )
            }
            else -> { }
        }
    }
}
