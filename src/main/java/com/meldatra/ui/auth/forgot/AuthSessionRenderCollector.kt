/*
 * Turns each auth session update signal into a call to the fragment's renderAuthSession.
 */
package com.meldatra.ui.auth.forgot

import kotlinx.coroutines.flow.FlowCollector

internal class AuthSessionRenderCollector(
    private val fragment: ForgotPasswordFragment
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        fragment.renderAuthSession()
    }
}
