/*
 * Redraws the login fragment's auth session on every emission; the Unit value carries no data,
 * only timing.
 */
package com.meldatra.ui.auth.login

import kotlinx.coroutines.flow.FlowCollector

internal class AuthSessionRenderer(
    private val loginFragment: LoginFragment
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        loginFragment.renderAuthSession()
    }
}
