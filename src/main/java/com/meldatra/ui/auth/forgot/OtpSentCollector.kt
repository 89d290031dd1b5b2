/*
 * Reacts to each emission by stopping the verify spinner, starting its resend countdown and
 * showing a success snackbar. The Int carried by the emission is not read.
 */
package com.meldatra.ui.auth.forgot

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.ui.auth.login.AuthEntry
import kotlinx.coroutines.flow.FlowCollector

class OtpSentCollector(private val fragment: ForgotPasswordFragment) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        fragment.bindings?.apply {
            vivVerify.hideLoading()
            // The countdown starts from the seconds the view model reports for the FORGOT entry,
            // not from the emitted value.
            vivVerify.renderCountdown(fragment.viewModel.remainingSeconds(AuthEntry.FORGOT))
            SnackbarToaster.showToast(
                context = fragment.requireContext(),
                message = fragment.getString(StringResources.auth_otp_send_accepted),
                type = SnackType.SUCCESS
            )
        }
    }
}
