/*
 * Turns one-off UiEvents into user feedback: toast events become error snackbars, error-dialog
 * events stop the login spinner and open the fragment's error dialog, and other events do nothing.
 */
package com.meldatra.ui.auth.login

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that resolves side-effect UI events.
 */
class UiEventCollector(
    private val fragment: LoginFragment,
) : FlowCollector<UiEvent> {

    override suspend fun emit(value: UiEvent) {
        when (value) {
            is UiEvent.ToastEvent -> {
                // errCode -1 means the raw message is shown unchanged; any other code, for example
                // 5, is resolved by errCodeMapper using the message and the CHAT_PORTAL source.
                val msg = if (value.errCode != -1) {
                    fragment.errCodeMapper.resolve(fragment.requireContext(), value.errCode, value.message, ErrSource.CHAT_PORTAL)
                } else {
                    value.message
                }
                SnackbarToaster.showToast(fragment.requireContext(), msg, SnackType.ERROR)
            }
            is UiEvent.ErrorDialogEvent -> {
                // If bindings are gone only the spinner step is skipped; the dialog below is still
                // shown.
                fragment.bindings?.lbvLogin?.hideLoading()
                fragment.showErrorDialog(
                    fragment.errCodeMapper.resolveWithMessage(fragment.requireContext(), value.errCode, value.errMsg)
                )
            }
            else -> {}
        }
    }
}
