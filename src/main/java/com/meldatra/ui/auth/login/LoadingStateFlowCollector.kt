/*
 * Collects the UiState flow into a new LoadingStateCollector bound to the login fragment. It
 * suspends until the flow completes or the calling coroutine is cancelled.
 */
package com.meldatra.ui.auth.login

import com.meldatra.ui.base.UiState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class LoadingStateFlowCollector(
    private val flow: Flow<UiState<*>>,
    private val loginFragment: LoginFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collect(LoadingStateCollector(loginFragment))
    }
}
