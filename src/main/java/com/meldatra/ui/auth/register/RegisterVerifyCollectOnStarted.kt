/*
 * Mirrors verification progress from a stream of UiState values onto both the verify view and the
 * complete button, collecting only while the view is started. A loading state shows both spinners
 * and makes get-code unclickable. An error makes get-code clickable again and clears both
 * spinners.
 */
package com.meldatra.ui.auth.register

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.ui.base.LoadingState
import com.meldatra.ui.base.UiState
import kotlinx.coroutines.flow.Flow

suspend fun registerVerifyCollectOnStarted(
    fragment: Fragment,
    flow: Flow<Any?>,
    registerFragment: RegisterFragment,
) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collect {
            val uiState = it as UiState<*>
            registerFragment.bindings?.also { binding ->
                if (uiState.loadingState != LoadingState.Loading) {
                    binding.vivVerify.hideLoading()
                    binding.lbvComplete.hideLoading()
                }
                if (uiState.loadingState == LoadingState.Loading) {
                    binding.lbvComplete.showLoading()
                    binding.vivVerify.showLoading()
                    // Get-code becomes clickable again only when an error state arrives; a
                    // non-loading state without an error leaves it disabled.
                    binding.vivVerify.setGetCodeClickable(false)
                } else if (uiState.hasError) {
                    binding.vivVerify.setGetCodeClickable(true)
                    binding.vivVerify.hideLoading()
                    binding.lbvComplete.hideLoading()
                }
            }
        }
    }
}
