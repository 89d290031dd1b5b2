/*
 * Turns each emission of the Int flow into login-screen side effects, reading everything it shows
 * from the fragment's bindings and view model rather than from the value.
 */
package com.meldatra.ui.auth.login

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector run when an OTP send is accepted.
 *
 * On emit: stops the loading spinners, renders the resend countdown and shows
 * a success snackbar. The emitted value itself is not used.
 */
class CountdownCollector(
    val fragment: LoginFragment,
) : FlowCollector<Int> {

    /**
     * Remaining seconds are read from the view model at emission time, so the displayed countdown
     * can differ from the emitted Int.
     */
    override suspend fun emit(value: Int) {
        // Without bindings the whole emission is skipped, so neither the countdown nor the
        // snackbar appears.
        val binding = fragment.bindings ?: return

        // Stop any in-flight loading spinners.
        binding.lbvLogin.hideLoading()
        binding.vivVerify.hideLoading()

        // Show the remaining seconds until a new code can be requested.
        binding.vivVerify.renderCountdown(fragment.viewModel.remainingSeconds(AuthEntry.LOGIN))

        // Confirm the accepted OTP send with a success snackbar.
        SnackbarToaster.showToast(
            fragment.requireContext(),
            fragment.getString(StringResources.auth_otp_send_accepted),
            SnackType.SUCCESS,
        )
    }
}
