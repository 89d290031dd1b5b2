/*
 * Acts on auth navigation events meant for the forgot-password entry. Events that pass every
 * filter are consumed through the fragment's view model. Each one then shows the set-password UI,
 * finishes the reset and pops back, or opens registration.
 */
package com.meldatra.ui.auth.forgot

import androidx.navigation.fragment.findNavController
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.auth.login.AuthDestination
import com.meldatra.ui.auth.login.AuthEntry
import com.meldatra.ui.auth.login.AuthNavigation
import com.meldatra.ui.utils.SafeNavUtils
import kotlinx.coroutines.flow.FlowCollector

internal class AuthEntryNavigationCollector(
    private val fragment: ForgotPasswordFragment
) : FlowCollector<AuthNavigation?> {

    override suspend fun emit(value: AuthNavigation?) {
        // A null value carries no pending event.
        if (value == null) return
        // Events owned by another auth entry are skipped here.
        if (value.owner != AuthEntry.FORGOT) return
        // Skips the event if navigation has already left this fragment, so no action runs against
        // another destination.
        if (fragment.findNavController().currentDestination?.id != ResourceIds.forgotPasswordFragment) return
        // Consuming comes last, so an event is only marked consumed after all filters pass. A
        // re-collected or duplicate id then does nothing.
        if (!fragment.viewModel.consumeNavigation(value.id, AuthEntry.FORGOT)) return

        // Any destination other than the three below is consumed but has no effect.
        when (value.destination) {
            AuthDestination.RESET_PASSWORD -> {
                fragment.showSetPasswordUI()
                SnackbarToaster.showToast(
                    fragment.requireContext(),
                    fragment.getString(StringResources.verify_success),
                    SnackType.SUCCESS
                )
            }

            AuthDestination.RESET_COMPLETE -> {
                SnackbarToaster.showToast(
                    fragment.requireContext(),
                    fragment.getString(StringResources.reset_success),
                    SnackType.SUCCESS
                )
                // Success is reported before popBackStack removes this fragment.
                fragment.sendPasswordResetSuccess()
                fragment.findNavController().popBackStack()
            }

            AuthDestination.REGISTER -> {
                SafeNavUtils.navigateSafely(
                    fragment.findNavController(),
                    ForgotPasswordFragmentDirections.actionForgotPasswordToRegister()
                )
            }

            else -> Unit
        }
    }
}
