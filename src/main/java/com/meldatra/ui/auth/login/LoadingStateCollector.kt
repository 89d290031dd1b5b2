/*
 * Maps each UiState emission onto the login button's loading indicator and an error dialog. It
 * uses the fragment's error-code mapper for the dialog text.
 */
package com.meldatra.ui.auth.login

import com.meldatra.ui.base.LoadingState
import com.meldatra.ui.base.UiState
import kotlinx.coroutines.flow.FlowCollector

internal class LoadingStateCollector(
    private val loginFragment: LoginFragment
) : FlowCollector<UiState<*>> {
    override suspend fun emit(value: UiState<*>) {
        // A null bindings drops the emission outright; nothing is replayed later.
        val binding = loginFragment.bindings ?: return
        // Every non-loading state hides the indicator, including one with neither error nor data,
        // which matches no branch below.
        if (value.loadingState != LoadingState.Loading) {
            binding.lbvLogin.hideLoading()
        }

        when {
            // Loading is checked first, so a state that is loading and also has an error shows the
            // spinner and no dialog.
            value.loadingState == LoadingState.Loading -> {
                binding.lbvLogin.showLoading()
            }

            value.hasError -> {
                binding.lbvLogin.hideLoading()
                // hasError means error is non-null; otherwise this throws.
                val error = value.error!!
                // Resolves display text from the error code, passing the error's own message as
                // the fallback.
                val message = loginFragment.errCodeMapper.resolveWithMessage(
                    context = loginFragment.requireContext(),
                    errCode = error.errCode,
                    fallbackMsg = error.errMsg
                )
                loginFragment.showErrorDialog(message)
            }

            value.hasData -> {
                binding.lbvLogin.hideLoading()
            }
        }
    }
}
