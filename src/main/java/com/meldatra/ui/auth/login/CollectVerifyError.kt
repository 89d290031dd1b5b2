/*
 * Suspends while collecting verify-error values through a VerifyErrorCollector for the fragment.
 */
package com.meldatra.ui.auth.login

import kotlinx.coroutines.flow.Flow

suspend fun collectVerifyError(flow: Flow<Any?>, fragment: LoginFragment) {
    flow.collect(VerifyErrorCollector(fragment))
}
