/*
 * Drives the complete button's loading spinner from a stream of UiState values, collecting only
 * while the fragment's view is at least started. A loading state shows the spinner, and any other
 * state hides it. An error also clears the verify view's spinner.
 */
package com.meldatra.ui.auth.register

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.ui.base.LoadingState
import com.meldatra.ui.base.UiState
import kotlinx.coroutines.flow.Flow

suspend fun registerCompleteCollectOnStarted(
    fragment: Fragment,
    flow: Flow<Any?>,
    registerFragment: RegisterFragment,
) {
    // Collection starts each time the view reaches STARTED and is cancelled when it falls below,
    // so stopped views are never touched.
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collect {
            val uiState = it as UiState<*>
            registerFragment.bindings?.also { binding ->
                if (uiState.loadingState != LoadingState.Loading) {
                    binding.lbvComplete.hideLoading()
                }
                if (uiState.loadingState == LoadingState.Loading) {
                    binding.lbvComplete.showLoading()
                } else if (uiState.hasError) {
                    binding.vivVerify.hideLoading()
                    binding.lbvComplete.hideLoading()
                }
            }
        }
    }
}
