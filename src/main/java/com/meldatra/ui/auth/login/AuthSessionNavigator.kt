/*
 * Acts on navigation events for the login screen. It drops events that are null, belong to another
 * entry, or arrive when the login fragment is not the current destination. It proceeds only if the
 * view model's consumeNavigation accepts the event's id, then branches on the destination.
 */
package com.meldatra.ui.auth.login

import app.login.ExistingAccountHandler
import androidx.navigation.fragment.findNavController
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.utils.SafeNavUtils
import kotlinx.coroutines.flow.FlowCollector

internal class AuthSessionNavigator(
    private val loginFragment: LoginFragment
) : FlowCollector<AuthNavigation?> {
    override suspend fun emit(value: AuthNavigation?) {
        val navigation = value ?: return
        if (navigation.owner != AuthEntry.LOGIN) return

        val navController = loginFragment.findNavController()
        // Checked before consuming, so an event that arrives while another screen is shown is left
        // unconsumed rather than spent.
        if (navController.currentDestination?.id != ResourceIds.loginFragment) return
        if (!loginFragment.viewModel.consumeNavigation(navigation.id, AuthEntry.LOGIN)) return

        // CHAT starts a login with stored credentials instead of navigating here. REGISTER moves
        // to registration. Other destinations do nothing, though the event is already consumed.
        when (navigation.destination) {
            AuthDestination.CHAT -> {
                ExistingAccountHandler.loginWithStoredCredentials(
                    context = loginFragment.requireContext(),
                    mapper = loginFragment.errCodeMapper
                )
            }

            AuthDestination.REGISTER -> {
                SafeNavUtils.navigateSafely(
                    navController = loginFragment.findNavController(),
                    direction = LoginFragmentDirections.actionLoginToRegister()
                )
            }

            else -> Unit
        }
    }
}
