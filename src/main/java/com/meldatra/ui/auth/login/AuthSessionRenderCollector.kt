/*
 * Collects the render-signal flow, sending each emission to a new AuthSessionRenderer that redraws
 * the login fragment's auth session.
 */
package com.meldatra.ui.auth.login

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class AuthSessionRenderCollector(
    private val flow: Flow<Unit>,
    private val loginFragment: LoginFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(AuthSessionRenderer(loginFragment))
    }
}
