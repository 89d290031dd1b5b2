/*
 * Collects the Boolean flow into a new LoginModeCollector, so every emitted value reaches the
 * fragment's login-mode UI update.
 */
package com.meldatra.ui.auth.login

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class LoginModeFlowCollector(
    private val flow: Flow<Boolean>,
    private val loginFragment: LoginFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(LoginModeCollector(loginFragment))
    }
}
