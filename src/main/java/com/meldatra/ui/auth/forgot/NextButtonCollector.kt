/*
 * Drives the next button's spinner from a UiState flow and reports failures as an error snackbar.
 * Messages are built by the fragment's errCodeMapper from the error's code and message. No view
 * work happens while the fragment's bindings are null.
 */
package com.meldatra.ui.auth.forgot

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.ui.base.LoadingState
import com.meldatra.ui.base.UiState
import kotlinx.coroutines.flow.FlowCollector

class NextButtonCollector(private val fragment: ForgotPasswordFragment) : FlowCollector<UiState<*>> {
    override suspend fun emit(value: UiState<*>) {
        fragment.bindings?.apply {
            // Every state except Loading stops the spinner here, so a success needs no branch of
            // its own in the when.
            if (value.loadingState != LoadingState.Loading) {
                lbvNext.hideLoading()
            }
            when {
                value.loadingState == LoadingState.Loading -> {
                    lbvNext.showLoading()
                }
                // Error display uses resolveWithMessage, which is passed both the code and the raw
                // message from the state's error.
                value.hasError -> {
                    lbvNext.hideLoading()
                    // This relies on error being non-null whenever hasError is true; otherwise
                    // the !! throws. Unlike the toast-event path, no code is treated specially
                    // here.
                    SnackbarToaster.showToast(
                        fragment.requireContext(),
                        fragment.errCodeMapper.resolveWithMessage(fragment.requireContext(), value.error!!.errCode, value.error!!.errMsg),
                        type = SnackType.ERROR,
                    )
                }
            }
        }
    }
}
