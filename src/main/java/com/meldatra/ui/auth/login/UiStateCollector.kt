/*
 * Maps each emitted UI state's loading flag onto the fragment's login button and verify input,
 * toggling their spinners and whether the get-code action can be clicked.
 */
package com.meldatra.ui.auth.login

import com.meldatra.ui.base.LoadingState
import com.meldatra.ui.base.UiState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow collector that resolves state to UI side-effect for LoginFragment.
 */
class UiStateCollector(
    private val fragment: LoginFragment,
) : FlowCollector<UiState<*>> {

    override suspend fun emit(value: UiState<*>) {
        // When bindings is null the emission is ignored with no view changes.
        val binding = fragment.bindings ?: return

        if (value.loadingState != LoadingState.Loading) {
            binding.vivVerify.hideLoading()
            binding.lbvLogin.hideLoading()
        }

        // Loading shows both spinners and disables get-code; an error re-enables it; a finished
        // state without error only hides spinners and leaves get-code clickability as it was.
        if (value.loadingState == LoadingState.Loading) {
            binding.lbvLogin.showLoading()
            binding.vivVerify.showLoading()
            binding.vivVerify.setGetCodeClickable(false)
        } else if (value.hasError) {
            binding.vivVerify.hideLoading()
            binding.vivVerify.setGetCodeClickable(true)
            binding.lbvLogin.hideLoading()
        }
    }
}
