/*
 * Mirrors a UiState flow onto the fragment's verify view. Loading shows its spinner, and any other
 * state hides the spinner first. An error also makes get-code clickable again. Nothing runs while
 * bindings is null.
 */
package com.meldatra.ui.auth.forgot

import com.meldatra.ui.base.LoadingState
import com.meldatra.ui.base.UiState
import kotlinx.coroutines.flow.FlowCollector

class ForgotPasswordVerifyCollector(private val fragment: ForgotPasswordFragment) : FlowCollector<UiState<*>> {
    override suspend fun emit(value: UiState<*>) {
        fragment.bindings?.apply {
            // Success states match no branch below, so this hide is what clears their spinner.
            if (value.loadingState != LoadingState.Loading) {
                vivVerify.hideLoading()
            }
            when {
                value.loadingState == LoadingState.Loading -> {
                    vivVerify.showLoading()
                }
                value.hasError -> {
                    vivVerify.hideLoading()
                    vivVerify.setGetCodeClickable(true)
                }
            }
        }
    }
}
