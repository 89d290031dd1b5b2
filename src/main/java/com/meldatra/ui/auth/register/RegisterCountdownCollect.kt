/*
 * Handles each Unit emission by clearing both spinners, rendering the verify view's countdown from
 * the view model's remaining seconds for the register entry, and showing a success toast. Unlike
 * the sibling collectors, this one has no lifecycle gating, so the caller's scope decides how long
 * it runs.
 */
package com.meldatra.ui.auth.register

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.ui.auth.login.AuthEntry
import kotlinx.coroutines.flow.Flow

suspend fun registerCountdownCollect(
    flow: Flow<Any?>,
    registerFragment: RegisterFragment,
) {
    flow.collect {
        (it as Unit).also {
            // When bindings is null, the emission is dropped and no toast appears.
            registerFragment.bindings?.let { binding ->
                binding.lbvComplete.hideLoading()
                binding.vivVerify.hideLoading()
                binding.vivVerify.renderCountdown(
                    registerFragment.viewModel.remainingSeconds(AuthEntry.REGISTER),
                )
                SnackbarToaster.showToast(
                    registerFragment.requireContext(),
                    registerFragment.getString(StringResources.auth_otp_send_accepted),
                    SnackType.SUCCESS,
                )
            }
        }
    }
}
