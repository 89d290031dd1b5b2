/*
 * Passes each Boolean emission unchanged to the login fragment's updateLoginModeUI.
 */
package com.meldatra.ui.auth.login

import kotlinx.coroutines.flow.FlowCollector

internal class LoginModeCollector(
    private val loginFragment: LoginFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        loginFragment.updateLoginModeUI(value)
    }
}
