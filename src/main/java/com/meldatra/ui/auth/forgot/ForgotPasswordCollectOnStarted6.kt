package com.meldatra.ui.auth.forgot

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.ui.base.LoadingState
import com.meldatra.ui.base.UiState
import kotlinx.coroutines.flow.Flow

/**
 * 请求错误信息收集
 */
private suspend inline fun collectOnStarted6(
                fragment: Fragment,
                flow: Flow<UiState<*>>,
                mBinder: ForgotPasswordFragment
) {

    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {

        // Bindings are null when there is no view, so emissions then change nothing.
        flow.collect { uiState ->

            mBinder.bindings?.apply {

                // Any state other than Loading clears the spinner, so success clears it too.
                if (uiState.loadingState != LoadingState.Loading) {
                    lbvComplete.hideLoading()
                }

                if (uiState.loadingState == LoadingState.Loading) {
                    lbvComplete.showLoading()
                } else if (uiState.hasError) {
                    lbvComplete.hideLoading()
                    // Assumes hasError means error is non-null. The !! reads throw otherwise.
                    val err = mBinder.errCodeMapper.resolveWithMessage(
                        mBinder.requireContext(),
                        uiState.error!!.errCode,
                        uiState.error!!.errMsg
                    )
                    SnackbarToaster.showToast(mBinder.requireContext(), err, SnackType.ERROR)
                }
            }
        }
    }
}
