/*
 * Collects the navigation flow, handing every emitted value, null included, to a new
 * AuthSessionNavigator bound to the login fragment.
 */
package com.meldatra.ui.auth.login

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class AuthSessionNavigationCollector(
    private val flow: Flow<AuthNavigation?>,
    private val loginFragment: LoginFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(AuthSessionNavigator(loginFragment))
    }
}
